/*
 * Drives one payment through its stages and reports the outcome once to the caller's PayCallback.
 * onSubmit must run first: it saves the order to OrderCacheManager, keeps the returned paymentId,
 * submits a copy of the record with status 5 and starts a PaymentPoller. The cancel, fail and paid
 * steps update the cached order by that paymentId; fail, paid and paying pass a state number (1,
 * 2, 3) to the poller; every step submits a fresh copy of the record. The poller and onPaid share
 * one OnceCallback, so whichever delivers first is the only result the caller sees.
 */
package com.transsion.gamepay.core.core;

import com.transsion.gamepay.core.PayCallback;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.jsonbean.OrderBundle;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.gamepay.core.proguard.PayResultNotifier;
import com.transsion.gamepay.core.proguard.PayStateListener;
import com.transsion.gamepay.core.proguard.PaymentReporter;

import java.util.concurrent.atomic.AtomicReference;

public class PaymentFlow implements PaymentOperations {

    private final Long orderId;

    private final OrderBundle paymentRecord;

    /**
     * -1 until onSubmit stores the id from saveOrder; cache updates made before that target -1.
     */
    private long paymentId = -1L;

    private final PaymentReporter config;

    /**
     * Wraps the caller's PayCallback so that only one result, from this class or from the poller,
     * ever reaches it.
     */
    private final OnceCallback callback;

    private final PaymentPoller poller;

    public PaymentFlow(Long orderId, OrderBundle paymentRecord, PayCallback callback, PaymentReporter config) {
        this.orderId = orderId;
        this.paymentRecord = paymentRecord;
        this.config = config;
        this.callback = new OnceCallback(callback);
        this.poller = new PaymentPoller(this.callback, config);
    }

    @Override
    public void onPayingRetry(PayParams params, OrderRecord result) {
        onPaying(params, result);
    }

    @Override
    public void onSubmit(PayParams params, OrderRecord result) {
        // 1. Record order to local cache
        this.paymentId = OrderCacheManager.getInstance().saveOrder(params, result, orderId);
        // 2. Submit to server
        OrderBundle record = paymentRecord.clone();
        // Submit sends status 5 (pay started); the other steps submit the record with the status
        // the pay task set.
        record.order.paymentStatus = 5;
        // The status is set on the copy only, so paymentRecord itself never carries 5.
        PayManager.submitOrder(record, config);
        // 3. Scheduled polling
        callback.paymentId = paymentId;
        poller.start(paymentId, params, result);
    }

    @Override
    public void onCancel(PayParams params, OrderRecord result) {
        // 1. Update local cache
        OrderCacheManager.getInstance().updateOrder(paymentId, result);
        // 2. Submit to server
        OrderBundle record = paymentRecord.clone();
        // Cancel touches neither the poller nor the callback; only the cache and the server see
        // it.
        record.order.paymentStatus = 0;
        PayManager.submitOrder(record, config);
    }

    @Override
    public void onFail(PayParams params, OrderRecord result) {
        // 1. Update local cache
        OrderCacheManager.getInstance().updateOrder(paymentId, result);
        // 2. Update payment status on polling
        poller.onStateChanged(params, result, 1);
        // 3. Submit to server
        PayManager.submitOrder(paymentRecord.clone(), config);
    }

    @Override
    public void onPaid(PayParams params, OrderRecord result) {
        // 1. Update local cache
        OrderCacheManager.getInstance().updateOrder(paymentId, result);
        // 2. Report success at once when paymentType is 2
        if (result.paymentType != null && result.paymentType == 2) {
            callback.onSuccess(params, result, null);
        }
        // 3. Update payment status on polling
        poller.onStateChanged(params, result, 2);
        // 4. Submit to server
        PayManager.submitOrder(paymentRecord.clone(), config);
    }

    @Override
    public void onPaying(PayParams params, OrderRecord result) {
        // 1. Update payment status on polling
        poller.onStateChanged(params, result, 3);
        // 2. Submit to server
        PayManager.submitOrder(paymentRecord.clone(), config);
    }

    /**
     * Each method takes the wrapped callback with getAndSet(null), so across threads at most one
     * call delivers; later calls find null and return.
     */
    private static class OnceCallback implements PayStateListener {

        private static final String TAG = PaymentPoller.TAG;

        private static final boolean DEBUG = PaymentPoller.DEBUG;

        private final AtomicReference<PayCallback> callbackRef;

        private long paymentId;

        public OnceCallback(PayCallback callback) {
            callbackRef = new AtomicReference<>(callback);
        }

        @Override
        public void onPaying(PayParams params, OrderRecord result, String eventType) {
            PayCallback callback = callbackRef.getAndSet(null);
            if (callback != null) {
                new PayResultNotifier(paymentId, callback).onPaying(params, result, eventType);
            }
        }

        @Override
        public void onUnverified(PayParams params, OrderRecord result, String eventType) {
            PayCallback callback = callbackRef.getAndSet(null);
            if (callback != null) {
                new PayResultNotifier(paymentId, callback).onUnverified(params, result, eventType);
            }
        }

        @Override
        public void onSuccess(PayParams params, OrderRecord result, String eventType) {
            PayCallback callback = callbackRef.getAndSet(null);
            if (callback != null) {
                new PayResultNotifier(paymentId, callback).onSuccess(params, result, eventType);
            }
        }

        @Override
        public void onFailure(PayParams params, OrderRecord result, String eventType) {
            PayCallback callback = callbackRef.getAndSet(null);
            if (callback != null) {
                // Only a delivered failure removes the saved order from the local cache; the other
                // results leave it in place.
                OrderCacheManager.getInstance().removeOrder(paymentId);
                new PayResultNotifier(paymentId, callback).onFailure(params, result, eventType);
            }
        }
    }
}
