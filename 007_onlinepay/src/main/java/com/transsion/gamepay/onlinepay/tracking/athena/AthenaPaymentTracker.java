/*
 * Sends each payment-page event as one "game_pay_trigger" record through the AthenaHelper builder.
 * Every method sets element_type "page" and an action_module, then appends the same app key, sub
 * ID, device and user identifier fields before submit. The methods differ only in element_id and
 * extra fields. Nothing is cached, so each call builds and submits a fresh event.
 */
package com.transsion.gamepay.onlinepay.tracking.athena;

import com.transsion.gamecore.statistics.AthenaHelper;
import com.transsion.gamepay.onlinepay.tracking.PageName;

public class AthenaPaymentTracker implements PaymentTracker {

    /**
     * Create and destroy events share one layout; only action_module, "create" or "destroy", tells
     * them apart for the same element_id.
     */
    @Override
    public void trackPageCreate(@PageName String name) {
        AthenaHelper.sendEvent("game_pay_trigger")
                .add("element_type", "page")
                .add("element_id", name)
                .add("action_module", "create")
                .addAppKey()
                .addSubId()
                .addAndroidId()
                .addWlan0()
                .addUId()
                .addUUID()
                .submit();
    }

    @Override
    public void trackPageDestroy(@PageName String name) {
        AthenaHelper.sendEvent("game_pay_trigger")
                .add("element_type", "page")
                .add("element_id", name)
                .add("action_module", "destroy")
                .addAppKey()
                .addSubId()
                .addAndroidId()
                .addWlan0()
                .addUId()
                .addUUID()
                .submit();
    }

    /**
     * element_id is always the payment method page constant, whatever page calls this; the chosen
     * channel travels in pay_channel.
     */
    @Override
    public void trackPaymentMethodClick(String channel) {
        AthenaHelper.sendEvent("game_pay_trigger")
                .add("element_type", "page")
                .add("element_id", PageName.PAYMENT_METHOD_FRAGMENT)
                .add("action_module", "clicked")
                .add("pay_channel", channel)
                .addAppKey()
                .addSubId()
                .addAndroidId()
                .addWlan0()
                .addUId()
                .addUUID()
                .submit();
    }

    @Override
    public void trackPageLoad(String name) {
        AthenaHelper.sendEvent("game_pay_trigger")
                .add("element_type", "page")
                .add("element_id", name)
                .add("action_module", "load")
                .addAppKey()
                .addSubId()
                .addAndroidId()
                .addWlan0()
                .addUId()
                .addUUID()
                .submit();
    }

    /**
     * The only event without element_id; the target URL is sent as result_value.
     */
    @Override
    public void trackPageJump(String url) {
        AthenaHelper.sendEvent("game_pay_trigger")
                .add("element_type", "page")
                .add("action_module", "jump")
                .add("result_value", url)
                .addAppKey()
                .addSubId()
                .addAndroidId()
                .addWlan0()
                .addUId()
                .addUUID()
                .submit();
    }
}
