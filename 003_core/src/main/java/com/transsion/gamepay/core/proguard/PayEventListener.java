/*
 * Combines OrderResultCallback's onResult with PayStateListener's four state callbacks.
 */
package com.transsion.gamepay.core.proguard;

public interface PayEventListener extends OrderResultCallback, PayStateListener {}
