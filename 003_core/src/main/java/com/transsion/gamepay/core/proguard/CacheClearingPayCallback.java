/*
 * Wraps a PayStateListener so the caller still receives pay-state events while the order cache
 * entry under one fixed key is updated when a payment ends. Paying and unverified events are only
 * forwarded. Success and failure are forwarded first and then passed to OrderCacheManager, so the
 * delegate sees each event before the cache changes. On success, an order whose paymentType is 1
 * also has its payment channel saved through PayManager.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.core.OrderCacheManager;
import com.transsion.gamepay.core.core.PayManager;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

/**
 * 包装回调：转发支付状态，并在成功或失败时处理订单缓存。
 */
public class CacheClearingPayCallback implements PayStateListener {

    /**
     * Key handed to OrderCacheManager both for removal on success and for the failure notice; it
     * is fixed when the object is constructed.
     */
    private final long cacheKey;
    /**
     * Wrapped listener; it may be null, in which case events only drive the cache handling.
     */
    private final PayStateListener delegate;

    public CacheClearingPayCallback(long cacheKey, PayStateListener callback) {
        this.cacheKey = cacheKey;
        this.delegate = callback;
    }

    @Override
    public void onPaying(PayParams params, OrderRecord order, String orderExtra) {
        if (delegate != null) {
            delegate.onPaying(params, order, orderExtra);
        }
    }

    @Override
    public void onUnverified(PayParams params, OrderRecord order, String orderExtra) {
        if (delegate != null) {
            delegate.onUnverified(params, order, orderExtra);
        }
    }

    @Override
    public void onSuccess(PayParams params, OrderRecord order, String orderExtra) {
        if (delegate != null) {
            delegate.onSuccess(params, order, orderExtra);
        }
        // 支付成功，删除缓存
        GameSDKUtils.LOG.i("verify success with net, begin to delete cache.");
        OrderCacheManager.getInstance().removeWithSupplement(cacheKey);
        // 在线支付时记录支付渠道
        if (order.paymentType == 1) {
            PayManager.savePayChannel(order.paymentChannel);
        }
    }

    @Override
    public void onFailure(PayParams params, OrderRecord order, String orderExtra) {
        if (delegate != null) {
            delegate.onFailure(params, order, orderExtra);
        }
        // 非短信支付（paymentType 不为 2）时通知缓存
        if (order.paymentType == null || order.paymentType != 2) {
            OrderCacheManager.getInstance().onPayFailed(cacheKey);
        }
    }
}
