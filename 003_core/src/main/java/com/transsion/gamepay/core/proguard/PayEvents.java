package com.transsion.gamepay.core.proguard;

/**
 * @brief 埋点事件
 */
public interface PayEvents {


    /**
     *  创建订单
     */
    String ORDER_CREATED = "order_created";

    /**
     *  各支付通道开始支付
     */
    String ORDER_PAY_START = "order_pay_start";

    /**
     *  各支付通道支付成功
     */
    String ORDER_PAY_SUCCESS = "order_pay_success";

    /**
     *  各支付通道支付失败
     */
    String ORDER_PAY_FAIL = "order_pay_fail";

    /**
     *  发货请求开始
     */
    String ORDER_UPLOAD_START = "order_upload_start";

    /**
     *  发货请求成功
     */
    String ORDER_UPLOAD_SUCCESS = "order_upload_success";

    /**
     *  发货请求失败
     */
    String ORDER_UPLOAD_FAIL = "order_upload_fail";

    /**
     *  VAS filter 请求开始
     */
    String LEVEL_CONFIG_START = "level_config_start";

    /**
     *  VAS filter 请求成功
     */
    String LEVEL_CONFIG_SUCCESS = "level_config_success";

    /**
     *  VAS filter 请求失败
     */
    String LEVEL_CONFIG_FAIL = "level_config_fail";

    /**
     * 读取配置
     */
    String READ = "read";

    /**
     * gear请求开始
     */
    String GAME_CONFIG_START = "game_config_start";

    /**
     * gear请求成功
     */
    String GAME_CONFIG_SUCCESS = "game_config_success";

    /**
     * gear请求失败
     */
    String GAME_CONFIG_FAIL = "game_config_fail";

    /**
     * game 配置
     */
    String GAME_INIT = "game_init";

    /**
     * aries 开始初始化
     */
    String ARIES_INIT_START = "aries_init_start";

    /**
     * aries 初始化成功
     */
    String ARIES_INIT_SUCCESS = "aries_init_success";

    /**
     * aries 初始化失败
     */
    String ARIES_INIT_FAIL = "aries_init_fail";


    /**
     * 下单开始
     */
    String PAY_PROCESS_START = "pay_process_start";

    /**
     * 下单成功唤起支付
     */
    String PAY_PROCESS_SUCCESS = "pay_process_success";

    /**
     * 下单失败
     */
    String PAY_PROCESS_FAIL = "pay_process_fail";
}
