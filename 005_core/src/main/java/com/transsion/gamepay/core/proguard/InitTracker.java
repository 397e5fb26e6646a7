/*
 * Callbacks for initialisation starting, ending, and reporting success together with an error
 * code.
 */
package com.transsion.gamepay.core.proguard;

public interface InitTracker {

    void onInitStart();

    void onInitEnd();

    void onInitResult(boolean success, int errorCode);
}
