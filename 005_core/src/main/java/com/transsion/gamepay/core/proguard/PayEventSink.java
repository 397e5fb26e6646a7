/*
 * Tracker interface told about a product lookup before and after it runs, with calls to turn it on
 * or off and to clear it.
 */
package com.transsion.gamepay.core.proguard;

public interface PayEventSink {
    void record(String productId);

    void recordWithResult(String productId, boolean found);

    void setActive(boolean active);

    void clear();
}
