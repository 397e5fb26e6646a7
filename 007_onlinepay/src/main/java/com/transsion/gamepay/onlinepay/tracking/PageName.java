/*
 * Page name constants passed as element_id to the payment tracker.
 */
package com.transsion.gamepay.onlinepay.tracking;

public @interface PageName {

    String PAYMENT_METHOD_FRAGMENT = "PaymentMethodFragment";

    String WEB_ACTIVITY = "WebActivity";
}
