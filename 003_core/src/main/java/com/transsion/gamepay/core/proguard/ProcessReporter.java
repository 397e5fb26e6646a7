/*
 * Callbacks that mark the start and the outcome of a product purchase flow for a PayRequest.
 */
package com.transsion.gamepay.core.proguard;

public interface ProcessReporter {
    void reportProcessesStart(PayRequest request);
    void reportProcessesResult(PayRequest request, boolean success, int errSub);
}
