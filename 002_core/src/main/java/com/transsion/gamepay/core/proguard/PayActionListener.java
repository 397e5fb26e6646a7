/*
 * Listener for six payment stages, from before the pay starts through retry, failure, completion
 * and close; each receives the pay parameters and the order record.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

public interface PayActionListener {

    void onPayStarted(PayParams payParams, OrderRecord orderRecord);

    void onPayFailed(PayParams payParams, OrderRecord orderRecord);

    void onPayCompleted(PayParams payParams, OrderRecord orderRecord);

    void onPayClosed(PayParams payParams, OrderRecord orderRecord);

    void onPayRetry(PayParams payParams, OrderRecord orderRecord);

    void onBeforePay(PayParams payParams, OrderRecord orderRecord);
}
