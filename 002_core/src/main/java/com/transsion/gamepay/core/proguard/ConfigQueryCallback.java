package com.transsion.gamepay.core.proguard;

/**
 * Config queries for a pay request. The second form adds a local-currency flag and a retry count.
 */
public interface ConfigQueryCallback {

    void queryAll(PayRequest request);

    void queryWithRetry(PayRequest request, boolean forceLocalCurrency, int retry);
}
