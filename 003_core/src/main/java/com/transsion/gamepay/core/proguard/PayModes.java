package com.transsion.gamepay.core.proguard;

/**
 * @brief 支付渠道
 */
public interface PayModes {

    String MSG_PAY = "msgPay"; //VAS 支付
    String ONLINE_PAY = "onlinePay"; // online支付
}
