/*
 * Contract for reporting payment page lifecycle, method clicks, page loads and outbound jumps;
 * AthenaPaymentTracker implements every method.
 */
package com.transsion.gamepay.onlinepay.tracking.athena;

import com.transsion.gamepay.onlinepay.tracking.PageName;

public interface PaymentTracker {

    void trackPageCreate(@PageName String name);

    void trackPageDestroy(@PageName String name);

    void trackPaymentMethodClick(String channel);

    void trackPageLoad(String name);

    void trackPageJump(String url);
}
