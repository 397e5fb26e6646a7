/*
 * Callbacks for an mcc change, and for whether a given product is available.
 */
package com.transsion.gamepay.core.proguard;

public interface MccTracker {

    void onMccChanged();
    void onMccResult(boolean available,String productId);
}
