package com.transsion.gamepay.core.proguard;

/** 支付相关上报能力。 */
public interface PaymentReporter extends ConfigReporter, PayOrderReporter, ProcessReporter {
}
