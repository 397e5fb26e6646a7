/*
 * Holds the caller's pay parameters together with the order extra string that the pay process
 * reports send along.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.PayParams;

public class PayRequest {
    public final PayParams payParams;
    public final String orderExtra;

    public PayRequest(PayParams payParams, String orderExtra) {
        this.payParams = payParams;
        this.orderExtra = orderExtra;
    }
}
