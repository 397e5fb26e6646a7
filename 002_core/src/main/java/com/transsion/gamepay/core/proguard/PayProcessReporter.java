/*
 * Implementations get the same PayRequest in both calls, so each start can be paired with its
 * result.
 */
package com.transsion.gamepay.core.proguard;

/**
 * Reports for one pay process: its start, then its result with success and an error code.
 */
public interface PayProcessReporter {

    void reportPayProcessStart(PayRequest request);

    void reportPayProcessResult(PayRequest request, boolean success, int errorCode);
}
