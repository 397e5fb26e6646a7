/*
 * Completion listener with a plain variant and one carrying an integer code.
 */
package com.transsion.gamepay.core.core;

public interface CompletionCallback {

    void onComplete();

    void onCompleteWithCode(int code);
}
