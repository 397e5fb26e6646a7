/*
 * Merges the init callbacks with PayCallbackHub into the single reporter type that
 * GameSdkEventReporter implements.
 */
package com.transsion.gamepay.core.proguard;

public interface SdkEventReporter extends InitReporter, PayCallbackHub {
}
