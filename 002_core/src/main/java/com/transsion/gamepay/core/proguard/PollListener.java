/*
 * Outcomes of one verification request. PaymentPoller reposts on waiting or retry, finishes on
 * success or finished, and does nothing on ignored.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.jsonbean.OrderRecord;

public interface PollListener {

    void onIgnored(OrderRecord orderRecord);

    void onWaiting(OrderRecord orderRecord);

    void onRetry(OrderRecord orderRecord);

    void onSuccess(OrderRecord orderRecord);

    void onFinished(OrderRecord orderRecord);

}
