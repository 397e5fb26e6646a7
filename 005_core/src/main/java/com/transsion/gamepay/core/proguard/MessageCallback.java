/*
 * Receives text messages, with an overload that marks errors.
 */
package com.transsion.gamepay.core.proguard;

public interface MessageCallback {
    void onMessage(String message);

    void onMessage(String message, boolean isError);
}
