/*
 * Turns payment and setup callbacks into named analytics events sent through
 * FirebaseLogger.logEvent, one event per call. Each event carries either a null bundle or a Bundle
 * of string parameters. Many events attach the current network type under "net". Result callbacks
 * choose a success or fail event name from a boolean, and some failure paths also attach the error
 * code as a string. Level and game read/result events put the app key, and for levels the level,
 * into the event name itself rather than into a bundle. The class keeps no state besides its
 * single INSTANCE.
 */
package com.transsion.gamepay.core.proguard;

import android.os.Bundle;

import com.transsion.gamepay.core.GameInitializerProvider;
import com.transsion.gamepay.core.PayParams;

public final class AnalyticsReporter implements AnalyticsEvents {
    /**
     * Sole instance; the private constructor below keeps other code from creating more.
     */
    public static final AnalyticsReporter INSTANCE = new AnalyticsReporter();

    private AnalyticsReporter() {
    }

    private Bundle newBundle() {
        return new Bundle();
    }

    /**
     * Builds a per-level event name with the level before the app key, e.g. appKey "k1", level
     * "3", name "read" gives "level_3_k1_read".
     */
    private String buildLevelEventName(String appKey, String level, String name) {
        return "level_" + level + "_" + appKey + "_" + name;
    }

    /**
     * Same pattern without a level, e.g. appKey "k1", name "fail" gives "game_k1_fail".
     */
    private String buildGameEventName(String appKey, String name) {
        return "game_" + appKey + "_" + name;
    }

    @Override
    public void createAccountStart() {
        // Logged with a null bundle, so the event carries no parameters.
        FirebaseLogger.logEvent("create_account_start", null);
    }

    @Override
    public void createAccountSuccess() {
        FirebaseLogger.logEvent("create_account_success", null);
    }

    @Override
    public void loginStart() {
        Bundle bundle = newBundle();
        bundle.putString("net", NetworkUtil.getNetworkType());
        FirebaseLogger.logEvent("login_start", bundle);
    }

    @Override
    public void loginResult(boolean success) {
        Bundle bundle = newBundle();
        bundle.putString("net", NetworkUtil.getNetworkType());
        // The outcome is encoded in the event name rather than as a parameter, so success and
        // failure arrive as two distinct events.
        FirebaseLogger.logEvent(success ? "login_success" : "login_fail", bundle);
    }

    @Override
    public void levelConfigStart() {
        Bundle bundle = newBundle();
        bundle.putString("net", NetworkUtil.getNetworkType());
        FirebaseLogger.logEvent("level_config_start", bundle);
    }

    @Override
    public void levelConfigResult(boolean success) {
        Bundle bundle = newBundle();
        bundle.putString("net", NetworkUtil.getNetworkType());
        FirebaseLogger.logEvent(success ? "level_config_success" : "level_config_fail", bundle);
    }

    @Override
    public void levelRead(String appKey, String gameLevel) {
        FirebaseLogger.logEvent(buildLevelEventName(appKey, gameLevel, "read"), null);
    }

    @Override
    public void levelResult(String appKey, String gameLevel, boolean success) {
        FirebaseLogger.logEvent(buildLevelEventName(appKey, gameLevel, success ? "success" : "fail"), null);
    }

    @Override
    public void gameConfigStart() {
        Bundle bundle = newBundle();
        bundle.putString("net", NetworkUtil.getNetworkType());
        // The app key is read from GameInitializerProvider.get() at call time, not passed in, so
        // it reflects whatever the provider holds when config loading starts.
        bundle.putString("app_key", GameInitializerProvider.get().appKey);
        FirebaseLogger.logEvent("game_config_start", bundle);
    }

    @Override
    public void gameConfigResult(boolean success) {
        Bundle bundle = newBundle();
        bundle.putString("net", NetworkUtil.getNetworkType());
        bundle.putString("app_key", GameInitializerProvider.get().appKey);
        FirebaseLogger.logEvent(success ? "game_config_success" : "game_config_fail", bundle);
    }

    @Override
    public void gameRead(String appKey) {
        FirebaseLogger.logEvent(buildGameEventName(appKey, "read"), null);
    }

    @Override
    public void gameResult(String appKey, boolean success) {
        FirebaseLogger.logEvent(buildGameEventName(appKey, success ? "success" : "fail"), null);
    }

    @Override
    public void gameInit() {
        FirebaseLogger.logEvent("game_init", null);
    }

    @Override
    public void ariesInitStart() {
        FirebaseLogger.logEvent("aries_init_start", null);
    }

    @Override
    public void ariesInitResult(boolean success, int errorCode) {
        Bundle bundle = newBundle();
        String eventName;
        // error_code is attached only on failure; errorCode is ignored when success is true. The
        // int becomes a string by concatenation, e.g. 7 gives "7".
        if (!success) {
            bundle.putString("error_code", errorCode + "");
            eventName = "aries_init_fail";
        } else {
            eventName = "aries_init_success";
        }
        FirebaseLogger.logEvent(eventName, bundle);
    }

    @Override
    public void onAriesReady() {

    }

    @Override
    public void onAriesResult(boolean success, String ariesToken) {

    }

    @Override
    public void orderCreated(String orderId, String orderExtra) {
        Bundle bundle = newBundle();
        // Null or blank ids are left out instead of being stored as empty values, e.g. "  " fails
        // the trimmed-length check and adds no order_id key.
        if (orderId != null && orderId.trim().length() > 0) {
            bundle.putString("order_id", orderId);
        }
        if (orderExtra != null && orderExtra.trim().length() > 0) {
            bundle.putString("order_extra", orderExtra);
        }
        FirebaseLogger.logEvent("order_created", bundle);
    }

    @Override
    public void orderPayStart(String orderId, String orderExtra, String ariesOrderId) {
        Bundle bundle = newBundle();
        if (orderId != null && orderId.trim().length() > 0) {
            bundle.putString("order_id", orderId);
        }
        if (orderExtra != null && orderExtra.trim().length() > 0) {
            bundle.putString("order_extra", orderExtra);
        }
        if (ariesOrderId != null && ariesOrderId.trim().length() > 0) {
            bundle.putString("aries_order_id", ariesOrderId);
        }
        // The network type is added regardless of which ids were present.
        bundle.putString("net", NetworkUtil.getNetworkType());
        FirebaseLogger.logEvent("order_pay_start", bundle);
    }

    @Override
    public void orderPayResult(String orderId, String orderExtra, String ariesOrderId, boolean success, int errorCode) {
        Bundle bundle = newBundle();
        String eventName;
        // As with Aries init, the error code is recorded only for the fail event.
        if (!success) {
            bundle.putString("error_code", errorCode + "");
            eventName = "order_pay_fail";
        } else {
            eventName = "order_pay_success";
        }

        if (orderId != null && orderId.trim().length() > 0) {
            bundle.putString("order_id", orderId);
        }
        if (orderExtra != null && orderExtra.trim().length() > 0) {
            bundle.putString("order_extra", orderExtra);
        }
        if (ariesOrderId != null && ariesOrderId.trim().length() > 0) {
            bundle.putString("aries_order_id", ariesOrderId);
        }
        bundle.putString("net", NetworkUtil.getNetworkType());
        FirebaseLogger.logEvent(eventName, bundle);
    }

    @Override
    public void orderUploadStart() {
        Bundle bundle = newBundle();
        bundle.putString("net", NetworkUtil.getNetworkType());
        FirebaseLogger.logEvent("order_upload_start", bundle);
    }

    @Override
    public void orderUploadResult(boolean success) {
        Bundle bundle = newBundle();
        bundle.putString("net", NetworkUtil.getNetworkType());
        FirebaseLogger.logEvent(success ? "order_upload_success" : "order_upload_fail", bundle);
    }

    @Override
    public void onMessage(String name) {
        // Null or whitespace-only names are dropped without logging anything.
        if (name == null || name.trim().length() == 0) {
            return;
        }
        // Keeps only the text after the last dot, e.g. "com.example.Pay" logs "Pay_start"; a name
        // with no dot is used whole.
        String[] parts = name.split("\\.");
        String value = parts[parts.length - 1];
        FirebaseLogger.logEvent(value + "_" + "start", null);
    }

    @Override
    public void onMessage(String name, boolean success) {
        if (name == null || name.trim().length() == 0) {
            return;
        }
        // Same suffix rule as the one-argument overload, with the outcome appended instead of
        // "start".
        String[] parts = name.split("\\.");
        String value = parts[parts.length - 1];
        FirebaseLogger.logEvent(value + "_" + (success ? "success" : "fail"), null);
    }

    @Override
    public void payProcessStart(PayParams params) {
        Bundle bundle = newBundle();
        // params must be non-null because productId is read from it directly.
        bundle.putString("product_id", params.productId);
        FirebaseLogger.logEvent("pay_process_start", bundle);
    }

    @Override
    public void payProcessResult(PayParams params, boolean success, int errorCode) {
        Bundle bundle = newBundle();
        String eventName;
        if (success) {
            eventName = "pay_process_success";
        } else {
            eventName = "pay_process_fail";
            // Only the fail branch adds error_code; product_id is added for both outcomes.
            bundle.putString("error_code", errorCode + "");
        }
        bundle.putString("product_id", params.productId);
        FirebaseLogger.logEvent(eventName, bundle);
    }
}
