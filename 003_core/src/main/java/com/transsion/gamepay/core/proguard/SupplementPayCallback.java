/*
 * Forwards every payment result to an optional delegate and, on success of an order that is not
 * the current one, reissues the product through the initializer's SupplementCallback. reissue and
 * the success path share reissueOnMainThread, which calls reissueProduct on the main thread and
 * then updates OrderCacheManager on the executor. A null pending id removes the cache entry by
 * info.orderId, and a non-null one calls issueRights for that id.
 */
package com.transsion.gamepay.core.proguard;

import android.os.Looper;
import android.text.TextUtils;

import com.transsion.gamepay.core.PayInitializer;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.PayRuntime;
import com.transsion.gamepay.core.SupplementCallback;
import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.core.AriesPayManager;
import com.transsion.gamepay.core.core.OrderCacheManager;
import com.transsion.gamepay.core.core.PayManager;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

public class SupplementPayCallback implements PayStateListener {

    /**
     * Checked with needsRights and passed to issueRights on success; it comes from the
     * constructor, not from the record.
     */
    private final long pendingOrderId;

    private final PayStateListener delegate;

    public SupplementPayCallback(long pendingOrderId, PayStateListener delegate) {
        this.pendingOrderId = pendingOrderId;
        this.delegate = delegate;
    }

    public static void reissue(PayParams params, OrderInfo info) {
        reissueOnMainThread(params, info, null);
    }

    /**
     * With no SupplementCallback registered nothing happens, including the cache update. Off the
     * main thread the call reposts itself with the same arguments and returns, so reissueProduct
     * always runs on the main thread.
     */
    private static void reissueOnMainThread(PayParams params, OrderInfo info, Long pendingId) {
        PayInitializer initializer = PayRuntime.getInitializer();
        SupplementCallback supplementCallback = initializer.supplementCallback;
        if (supplementCallback == null) {
            return;
        }
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            initializer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reissueOnMainThread(params, info, pendingId);
                }
            });
            return;
        }
        supplementCallback.reissueProduct(params, info);
        // The cache work follows reissueProduct and runs on the executor rather than the main
        // thread.
        PayRuntime.getInitializer().executor.execute(new Runnable() {
            @Override
            public void run() {
                OrderCacheManager cacheManager = OrderCacheManager.getInstance();
                if (pendingId == null) {
                    cacheManager.removeByOrderId(info.orderId);
                    return;
                }
                cacheManager.issueRights(pendingId);
            }
        });
    }

    @Override
    public void onPaying(PayParams params, OrderRecord record, String message) {
        if (delegate != null) {
            delegate.onPaying(params, record, message);
        }
    }

    @Override
    public void onUnverified(PayParams params, OrderRecord record, String message) {
        if (delegate != null) {
            delegate.onUnverified(params, record, message);
        }
    }

    @Override
    public void onSuccess(PayParams params, OrderRecord record, String message) {
        // A non-supplement order that is not the current one and still needs its rights gets its product reissued.
        if (TextUtils.isEmpty(record.supplementId)) {
            if (!PayManager.isCurrentOrder(record.orderId)
                    && OrderCacheManager.getInstance().needsRights(pendingOrderId)) {
                // The reissue starts before the delegate's onSuccess is called, though its cache
                // step runs later on the executor.
                reissueOnMainThread(params, AriesPayManager.toOrderInfo(record), pendingOrderId);
            }
        }
        // Notification caller
        if (delegate != null) {
            delegate.onSuccess(params, record, message);
        }
    }

    @Override
    public void onFailure(PayParams params, OrderRecord record, String message) {
        if (delegate != null) {
            delegate.onFailure(params, record, message);
        }
    }
}
