/*
 * Callbacks marking the start of a payment and its result with an error code.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.PayParams;

public interface PayProcessTracker {

    void onPayStart(PayParams params);

    void onPayResult(PayParams params, boolean success, int errorCode);
}
