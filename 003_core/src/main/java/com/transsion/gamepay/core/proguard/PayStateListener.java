/*
 * Receives a payment's state after verification, with one method per state. The constants 0 to 3
 * name the same states for code that carries a state as an int, as OrderVerifier and
 * OrderStateQueue do before choosing which method to call.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

public interface PayStateListener {

    int UNVERIFIED = 0;
    int PAYING = 1;
    int SUCCESS = 2;
    int FAILURE = 3;

    void onPaying(PayParams payParams, OrderRecord orderRecord, String result);

    void onUnverified(PayParams payParams, OrderRecord orderRecord, String result);

    void onSuccess(PayParams payParams, OrderRecord orderRecord, String result);
    /**
     * @param result errorCode
     * @see #UNVERIFIED
     * @see #PAYING
     * @see #SUCCESS
     * @see #FAILURE
     */
    void onFailure(PayParams payParams, OrderRecord orderRecord, String result);

}
