package com.transsion.gamepay.core.proguard;

/**
 * @brief 业务特定 Key
 */
public interface OrderKeys {

    /**
     * @brief 支付通道订单号
     */
    String CHANNEL_ORDER_ID = "channel_order_id";


    /**
     * @brief 类型
     */
    String PAY_TYPE = "pay_type";


    /**
     * @brief 商品 ID
     */
    String PRODUCT_ID = "product_id";

    /**
     * @brief 支付结果，支付成功，失败等
     */
    String ERROR_CODE = "error_code";

    /**
     * @brief 订单号
     */
    String ORDER_ID = "order_id";

    /**
     * @brief 拓展参数
     */
    String ORDER_EXTRA = "order_extra";

    /**
     * @brief Aries 订单号
     */
    String ARIES_ORDER_ID = "aries_order_id";

    /**
     * @brief 支付通道
     */
    String PAY_CHANNEL = "pay_channel";

    /**
     * @brief 支付金额
     */
    String PAY_AMOUNT = "pay_amount";

    /**
     * @brief 补单时，补发的订单号
     */
    String SUPPLEMENT_ORDER_ID = "supplement_order_id";
}
