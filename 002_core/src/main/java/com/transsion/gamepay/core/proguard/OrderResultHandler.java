/*
 * Wraps another PollListener and passes each poll outcome to it unchanged, adding its own work
 * only on success. onSuccess reads the cached order and the initializer's SupplementCallback
 * before it clears the cache, so the reissue task posted to the main handler keeps its own
 * references after the cache is gone. The hub and the activity reference are only stored by this
 * class.
 */
package com.transsion.gamepay.core.proguard;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.SupplementCallback;
import com.transsion.gamepay.core.jsonbean.OrderCache;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

import java.lang.ref.WeakReference;

/**
 * Handles the verified result of one order and forwards it to the delegate. On success the cached
 * order is cleared and an online channel is remembered; a cached order (cachedOrder true) that
 * turns out paid is handed to SupplementCallback.reissueProduct with its own pay params.
 */
public class OrderResultHandler implements PollListener {

    public final WeakReference<FragmentActivity> activityRef;
    public final boolean cachedOrder;
    public final PollListener delegate;
    public final PayCallbackHub hub;

    public OrderResultHandler(WeakReference<FragmentActivity> activityRef, boolean cachedOrder,
                              PollListener delegate, PayCallbackHub hub) {
        this.activityRef = activityRef;
        this.cachedOrder = cachedOrder;
        this.delegate = delegate;
        this.hub = hub;
    }

    @Override
    public void onIgnored(OrderRecord orderRecord) {
        delegate.onIgnored(orderRecord);
    }

    @Override
    public void onWaiting(OrderRecord orderRecord) {
        delegate.onWaiting(orderRecord);
    }

    @Override
    public void onRetry(OrderRecord orderRecord) {
        delegate.onRetry(orderRecord);
    }

    @Override
    public void onSuccess(final OrderRecord orderRecord) {
        // This must be read before clearCache runs below, because the posted task uses this
        // captured value and not the cache.
        final OrderCache orderCache = OrderCacheManager.getCachedOrder();
        final SupplementCallback supplementCallback = ExecutorHolder.getInstance().supplementCallback;
        // All three conditions must hold. A fresh order (cachedOrder false) or a missing callback
        // skips the reissue, but the cache is still cleared and success is still reported.
        if (cachedOrder && orderCache != null && supplementCallback != null) {
            ExecutorHolder.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    supplementCallback.reissueProduct(orderCache.payParams, PayManager.toOrderInfo(orderRecord));
                }
            });
        }
        OrderCacheManager.clearCache();
        // paymentType is a nullable Integer, so the null test comes first and the comparison with
        // 1 then unboxes it. Only type 1 saves its channel.
        if (orderRecord.paymentType != null && orderRecord.paymentType == 1) {
            PayFlow.savePayChannel(orderRecord.paymentChannel);
        }
        // The delegate hears of success after the cache is cleared and the channel saved, and
        // possibly before the posted reissue has run.
        delegate.onSuccess(orderRecord);
    }

    @Override
    public void onFinished(OrderRecord orderRecord) {
        delegate.onFinished(orderRecord);
    }
}
