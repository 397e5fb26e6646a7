package com.transsion.gamepay.core.proguard;

/**
 * One listener type that takes config event reports, payment status events and pay process reports.
 */
public interface PayCallbackHub extends ConfigEventReporter, PayStatusCallback, PayProcessReporter {
}
