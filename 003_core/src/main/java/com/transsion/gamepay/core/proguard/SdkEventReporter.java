package com.transsion.gamepay.core.proguard;

/**
 * GameSDK 埋点上报能力。
 */
public interface SdkEventReporter extends SdkInitReporter, PaymentReporter {
}
