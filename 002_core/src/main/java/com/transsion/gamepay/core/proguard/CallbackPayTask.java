/*
 * Turns order poll results into calls on a game's PayCallback. CallbackAdapter maps each
 * PollListener event to paySuccess or payFailure, with an OrderInfo built by
 * PayManager.toOrderInfo. The constructor hands that adapter to OrderResultHandler, together with
 * the activity reference, the value false and the hub.
 */
package com.transsion.gamepay.core.proguard;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.PayCallback;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

import java.lang.ref.WeakReference;

public class CallbackPayTask extends OrderResultHandler {

    public static class CallbackAdapter implements PollListener {

        public final PayCallback cb;
        public final PayParams params;


        public CallbackAdapter(final PayParams params, final PayCallback cb) {
            this.params = params;
            this.cb = cb;
        }

        /**
         * Ignored polls produce no callback at all.
         */
        @Override
        public void onIgnored(OrderRecord orderRecord) {
        }

        @Override
        public void onWaiting(OrderRecord orderRecord) {
            // A pending payment is reported to the game as failure code 6008, the same code that
            // onRetry sends, so the game cannot tell the two apart.
            if (cb != null) {
                cb.payFailure(params, PayManager.toOrderInfo(orderRecord), 6008);
            }
        }

        @Override
        public void onRetry(OrderRecord orderRecord) {
            if (cb != null) {
                cb.payFailure(params, PayManager.toOrderInfo(orderRecord), 6008);
            }
        }

        @Override
        public void onSuccess(OrderRecord orderRecord) {
            if (cb != null) {
                cb.paySuccess(params, PayManager.toOrderInfo(orderRecord));
            }
        }

        @Override
        public void onFinished(OrderRecord orderRecord) {
            if (cb == null) {
                return;
            }

            // 6002 is kept when the record's errorCode is empty, "0000" or not numeric. Otherwise
            // the mapped code is used, so "103" gives payFailure with 2001.
            int errorCode = 6002;
            Integer payErrorCode = PayManager.parseErrorCode(orderRecord.errorCode);
            if (payErrorCode != null) {
                errorCode = payErrorCode;
            }
            cb.payFailure(params, PayManager.toOrderInfo(orderRecord), errorCode);
        }
    }


    public CallbackPayTask(final WeakReference<FragmentActivity> activityRef,
                           final PayParams params,
                           final PayCallback cb,
                           final PayCallbackHub listener) {
        super(activityRef, false, new CallbackAdapter(params, cb), listener);
    }

}
