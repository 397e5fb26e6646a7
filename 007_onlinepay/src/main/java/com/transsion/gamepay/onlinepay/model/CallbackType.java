package com.transsion.gamepay.onlinepay.model;

/**
 * @noinspection ALL
 */
public interface CallbackType {

    /**
     * 回调：订单已创建
     */
    int ORDER_CREATED = 0x1;

    /**
     * 回调：支付中
     */
    int PAYING = 0x2;

    /**
     * 回调：支付失败
     */
    int FAILURE = 0x3;

    /**
     * 回调：支付成功
     */
    int SUCCESS = 0x4;
}
