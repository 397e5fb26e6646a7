/*
 * Bundles an order's database row id with its PayParams and OrderRecord so the three can be passed
 * and copied as one value. @Keep stops the shrinker from removing or renaming the class.
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.transsion.gamepay.core.PayParams;

@Keep
public class OrderCache implements Cloneable {

    public long dbId;
    public PayParams payParams;
    public OrderRecord orderRecord;

    @NonNull
    @Override
    public OrderCache clone() {
        try {
            // super.clone() makes a shallow copy, so the copy shares payParams and orderRecord
            // with the original. Only the catch branch clones those two objects as well.
            return (OrderCache) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            OrderCache cache = new OrderCache();
            cache.payParams = payParams == null ? null : payParams.clone();
            cache.orderRecord = orderRecord == null ? null : orderRecord.clone();
            cache.dbId = this.dbId;
            return cache;
        }
    }
}
