package com.transsion.gamepay.core.track;

/**
 * Order lifecycle events. StatisticsTracker logs the second argument of the order calls under the
 * order_extra key, not a product key.
 */
public interface OrderTracker {
    /**
     * 订单已创建
     * @param marketOrderId 内部生成订单ID
     * @param productId 产品ID
     */
    void onOrderCreated(String marketOrderId, String productId);

    /**
     * 订单支付开始
     * @param marketOrderId 内部生成订单ID
     * @param productId 产品ID
     * @param ariesOrderId 代理订单ID
     */
    void onOrderPayStart(String marketOrderId, String productId, String ariesOrderId);

    /**
     * 订单支付结果
     * @param marketOrderId 内部生成订单ID
     * @param productId 产品ID
     * @param ariesOrderId 代理订单ID
     * @param success 结果成功失败
     * @param errorCode 错误码
     */
    void onOrderPayResult(String marketOrderId, String productId, String ariesOrderId, boolean success, int errorCode);

    /**
     * 状态同步开始
     */
    void onOrderUploadStart();

    /**
     * 状态同步结果
     * @param success 结果成功失败
     */
    void onOrderUploadResult(boolean success);
}
