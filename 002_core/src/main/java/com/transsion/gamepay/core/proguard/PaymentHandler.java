/*
 * Reacts to payment-flow events for one order. Most events store the order through
 * OrderCacheManager (supplementary orders excepted) and queue an upload of a clone of the request
 * through PayFlow. Start and retry verify at once through the shared PaymentPoller, completion
 * starts timed polling, and close reports failure unless polling has already finished. The
 * activity is held weakly, so pending work does not keep it alive.
 */
package com.transsion.gamepay.core.proguard;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.PayCallback;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.gamepay.core.jsonbean.OrderRequest;

import java.lang.ref.WeakReference;

/**
 * 支付处理器，负责处理支付回调
 */
public class PaymentHandler implements PayActionListener {

    public final WeakReference<FragmentActivity> activityRef;
    public final PayCallback callback;
    public final PayCallbackHub tracker;
    public final OrderRequest order;
    public final PaymentPoller poller;

    public PaymentHandler(WeakReference<FragmentActivity> activityRef, OrderRequest order,
                          PayCallback callback, PayCallbackHub tracker) {
        this.activityRef = activityRef;
        this.order = order;
        this.callback = callback;
        this.tracker = tracker;
        // One poller per handler, shared by every event, so its pendingCallback, running and done
        // flags coordinate them.
        this.poller = new PaymentPoller(activityRef, callback, tracker);
    }

    @Override
    public void onPayClosed(final PayParams params, final OrderRecord orderRecord) {
        // executeOrRun runs this failure report only if the poller has not already marked itself
        // done, for example after a finished poll.
        poller.executeOrRun(params, orderRecord, new Runnable() {
            @Override
            public void run() {
                notifyFailure(params, orderRecord, PaymentHandler.this.callback);
            }
        });
        // A clone is uploaded each time, so the handler's own order is never modified by these
        // events.
        PayFlow.enqueueUpload(order.clone(), tracker);
    }

    @Override
    public void onPayRetry(final PayParams params, final OrderRecord orderRecord) {
        if (TextUtils.isEmpty(orderRecord.supplementId)) {
            OrderCacheManager.cacheOrder(params, orderRecord);
        }
        Runnable script = new Runnable() {
            @Override
            public void run() {
                handleOrder(params, orderRecord);
            }
        };
        // runNow runs the script only when no poll request is in flight. Otherwise it stays in
        // pendingCallback, and the poller runs it when the current request answers.
        poller.runNow(params, orderRecord, script);
        PayFlow.enqueueUpload(order.clone(), tracker);
    }

    @Override
    public void onPayStarted(final PayParams params, final OrderRecord orderRecord) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PayCallbackHub callbackTracker = tracker;
                PayCallback payCallback = callback;
                CallbackPayTask task = new CallbackPayTask(activityRef, params, payCallback, callbackTracker);
                PayVerifier.getInstance().requestVerify(orderRecord, task, tracker);
            }
        };
        // Caching happens before verification starts, so the order is already stored when the
        // verifier reports back.
        if (TextUtils.isEmpty(orderRecord.supplementId)) {
            OrderCacheManager.cacheOrder(params, orderRecord);
        }
        poller.runNow(params, orderRecord, runnable);
        PayFlow.enqueueUpload(order.clone(), tracker);
    }

    @Override
    public void onBeforePay(PayParams params, OrderRecord orderRecord) {
        // Handled exactly like a close, including the failure report and upload.
        onPayClosed(params, orderRecord);
    }

    @Override
    public void onPayFailed(final PayParams params, final OrderRecord orderRecord) {
        if (TextUtils.isEmpty(orderRecord.supplementId)) {
            OrderCacheManager.cacheOrder(params, orderRecord);
        }
        OrderRequest clone = order.clone();
        // Status 5 is set on the clone only; the shared order keeps its status for later events.
        clone.order.paymentStatus = 5;
        PayFlow.enqueueUpload(clone, tracker);
    }

    @Override
    public void onPayCompleted(final PayParams params, final OrderRecord orderRecord) {
        if (TextUtils.isEmpty(orderRecord.supplementId)) {
            OrderCacheManager.cacheOrder(params, orderRecord);
        }
        OrderRequest clone = order.clone();
        clone.order.paymentStatus = 5;
        PayFlow.enqueueUpload(clone, tracker);
        // Polling begins POLL_DELAY_MS later, using the params and record saved on the poller.
        poller.schedule(params, orderRecord);
    }

    private void handleOrder(PayParams params, OrderRecord orderRecord) {
        // For paymentType 2, success is reported immediately. Verification still runs, with a task
        // built without an activity or callback.
        if (orderRecord.paymentType != null && orderRecord.paymentType == 2) {
            callback.paySuccess(params, PayManager.toOrderInfo(orderRecord));
        }
        CallbackPayTask task = createTask(activityRef, callback, params, orderRecord, tracker);
        PayVerifier.getInstance().requestVerify(orderRecord, task, tracker);
    }

    public static CallbackPayTask createTask(WeakReference<FragmentActivity> activityRef, PayCallback payCallback,
                                             PayParams params, OrderRecord orderRecord,
                                             PayCallbackHub tracker) {
        // The null check guards the boxed Integer: 2 gets a detached task, and any other value,
        // null included, gets an activity-bound one.
        if (orderRecord.paymentType != null && orderRecord.paymentType == 2) {
            return createDetachedTask(params, tracker);
        } else {
            return createActivityTask(activityRef, params, payCallback, tracker);
        }
    }

    public static CallbackPayTask createDetachedTask(PayParams params, PayCallbackHub tracker) {
        return new CallbackPayTask(null, params, null, tracker);
    }

    public static CallbackPayTask createActivityTask(WeakReference<FragmentActivity> activityRef, PayParams params, PayCallback payCallback, PayCallbackHub tracker) {
        return new CallbackPayTask(activityRef, params, payCallback, tracker);
    }

    public static void notifyFailure(PayParams params, OrderRecord orderRecord, PayCallback payCallback) {
        // Only non-supplementary orders clear the cache, which matches the guard used before
        // caching.
        if (TextUtils.isEmpty(orderRecord.supplementId)) {
            OrderCacheManager.clearCache();
        }
        Integer errorCode = PayManager.parseErrorCode(orderRecord.errorCode);
        if (errorCode == null) {
            // 6002 is used whenever parseErrorCode returns null for the record's errorCode.
            errorCode = 6002;
        }
        payCallback.payFailure(params, PayManager.toOrderInfo(orderRecord), errorCode);
    }

}
