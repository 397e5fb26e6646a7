package com.transsion.gamepay.core.statistics;

/**
 * 事件名称定义
 *
 */
public interface EventNames {
    /**
     * 订单已创建
     */
    String orderCreated = "order_created";
    /**
     * 开始支付订单
     */
    String orderPayStart = "order_pay_start";
    /**
     * 支付订单成功
     */
    String orderPaySuccess = "order_pay_success";
    /**
     * 支付订单失败
     */
    String orderPayFail = "order_pay_fail";
    /**
     * 开始同步订单状态
     */
    String orderUploadStart = "order_upload_start";
    /**
     * 同步订单状态成功
     */
    String orderUploadSuccess = "order_upload_success";
    /**
     * 同步订单状态失败
     */
    String orderUploadFail = "order_upload_fail";
    /**
     * 开始创建帐号
     */
    String createAccountStart = "create_account_start";
    /**
     * 创建账号成功
     */
    String createAccountSuccess = "create_account_success";
    /**
     * 账号登录开始
     */
    String loginStart = "login_start";
    /**
     * 账号登录成功
     */
    String loginSuccess = "login_success";
    /**
     * 账号登录失败
     */
    String loginFail = "login_fail";
    /**
     * 关卡配置拉取开始
     */
    String levelConfigStart = "level_config_start";
    /**
     * 关卡配置拉取成功
     */
    String levelConfigSuccess = "level_config_success";
    /**
     * 关卡配置拉取失败
     */
    String levelConfigFail = "level_config_fail";
    /**
     * 读取
     */
    String read = "read";
    /**
     * 成功
     */
    String success = "success";
    /**
     * 失败
     */
    String fail = "fail";
    /**
     * 游戏配置拉取开始
     */
    String gameConfigStart =  "game_config_start";
    /**
     * 游戏配置拉取成功
     */
    String gameConfigSuccess = "game_config_success";
    /**
     * 游戏配置拉取失败
     */
    String gameConfigFail = "game_config_fail";
    /**
     * 游戏初始化
     */
    String gameInit = "game_init";
    /**
     * Aries 初始化开始
     */
    String ariesInitStart = "aries_init_start";
    /**
     * Aries 初始化成功
     */
    String ariesInitSuccess = "aries_init_success";
    /**
     * Aries 初始化失败
     */
    String ariesInitFail = "aries_init_fail";
    /**
     * 开始
     */
    String start = "start";
    /**
     * 支付整体流程开始
     */
    String payProcessStart = "pay_process_start";
    /**
     * 支付整体流程成功
     */
    String payProcessSuccess = "pay_process_success";
    /**
     * 支付整体流程失败
     */
    String payProcessFail = "pay_process_fail";
}
