/*
 * Pairs the payment parameters with a caller-supplied tag string; both are set once in the
 * constructor.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.PayParams;

public class PayRequest {

    public final PayParams payParams;
    public final String requestTag;

    public PayRequest(PayParams payParams, String requestTag) {
        this.payParams = payParams;
        this.requestTag = requestTag;
    }


}
