/*
 * Callbacks for SDK initialization, the start of aries initialization, and its outcome with an
 * error code.
 */
package com.transsion.gamepay.core.proguard;

public interface SdkInitReporter {
    void reportSdkInit();
    void reportSdkInitAries();
    void reportSdkInitResult(boolean success, int errSub);
}
