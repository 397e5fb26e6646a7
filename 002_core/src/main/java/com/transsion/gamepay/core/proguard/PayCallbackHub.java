package com.transsion.gamepay.core.proguard;

/**
 * One listener type that takes config event reports, payment status events and config queries.
 */
public interface PayCallbackHub extends ConfigEventReporter, PayStatusCallback, ConfigQueryCallback {
}
