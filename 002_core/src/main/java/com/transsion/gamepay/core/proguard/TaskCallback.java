/*
 * Outcome of an asynchronous task: onSuccess, or onError with an integer code.
 */
package com.transsion.gamepay.core.proguard;

public interface TaskCallback {

    void onSuccess();

    void onError(int code);
}
