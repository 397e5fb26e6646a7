/*
 * Callbacks for SDK init and for the start and result of aries init.
 */
package com.transsion.gamepay.core.proguard;

public interface InitReporter {
    void reportGameInit();

    void reportAriesInitStart();

    void reportAriesInitResult(boolean isSuccess, int errorCode);
}
