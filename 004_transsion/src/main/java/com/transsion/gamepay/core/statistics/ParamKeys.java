package com.transsion.gamepay.core.statistics;

/**
 * 参数key定义
 *
 */
public interface ParamKeys {
    /**
     * 错误码
     */
    String errorCode = "error_code";
    /**
     * 订单ID
     */
    String orderId = "order_id";
    /**
     * 订单扩展
     */
    String orderExtra = "order_extra";
    /**
     * 网络类型
     */
    String net = "net";
    /**
     * 游戏唯一标识
     */
    String appKey = "app_key";
    /**
     * 产品(商品) ID
     */
    String productId = "product_id";
    /**
     * Aries 订单ID
     */
    String ariesOrderId = "aries_order_id";
}
