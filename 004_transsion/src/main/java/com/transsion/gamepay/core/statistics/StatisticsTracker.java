/*
 * Turns each tracker callback into one Firebase Analytics event through FirebaseLogger, using the
 * fixed names in EventNames and the keys in ParamKeys. Most network-bound steps attach the value
 * of NetworkMonitor.getGeneralName under the net key. Level, game-config and permission events
 * build their names at run time from the arguments instead. Result callbacks choose between a
 * success and a fail name. The failing cases of init, order pay and pay process also add the error
 * code as a string. Blank order fields are left out of the bundle rather than sent empty.
 */
package com.transsion.gamepay.core.statistics;

import android.os.Bundle;

import com.transsion.gamepay.core.AdConfig;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.netstate.NetworkMonitor;
import com.transsion.gamepay.core.track.Tracker;

/**
 * 事件统计
 */
public final class StatisticsTracker implements Tracker {

    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final StatisticsTracker INSTANCE = new StatisticsTracker();

    private StatisticsTracker() {} // Disallow instance outside this class

    /**
     * Each event gets its own new Bundle, so the parameters of one event never carry over into the
     * next.
     */
    private Bundle newBundle() {
        return new Bundle();
    }

    /**
     * Puts showNode before levelId, e.g. levelId "3", showNode "home" and sub name read give
     * level_home_3_read; a null part appears as the text null.
     */
    private String levelEventName(String levelId, String showNode, String subEventName) {
        return "level_" + showNode + "_" + levelId + "_" + subEventName;
    }

    /**
     * e.g. configKey "coin" with state success gives game_coin_success; each config key therefore
     * gets its own event names.
     */
    private String gameEventName(String configKey, String state) {
        return "game_" + configKey + "_" + state;
    }

    @Override
    public void onCreateAccountStart() {
        // Account creation events carry no parameters, so a null bundle is passed.
        FirebaseLogger.logEvent(EventNames.createAccountStart, null);
    }

    @Override
    public void onCreateAccountSuccess() {
        FirebaseLogger.logEvent(EventNames.createAccountSuccess, null);
    }

    @Override
    public void onLoginStart() {
        Bundle bundle = newBundle();
        // Login, level-config and order-upload events carry only the network name.
        bundle.putString(ParamKeys.net, NetworkMonitor.getGeneralName());
        FirebaseLogger.logEvent(EventNames.loginStart, bundle);
    }

    @Override
    public void onLoginResult(boolean success) {
        Bundle bundle = newBundle();
        bundle.putString(ParamKeys.net, NetworkMonitor.getGeneralName());
        String eventName = success ? EventNames.loginSuccess : EventNames.loginFail;
        FirebaseLogger.logEvent(eventName, bundle);
    }

    @Override
    public void onLevelConfigStart() {
        Bundle bundle = newBundle();
        bundle.putString(ParamKeys.net, NetworkMonitor.getGeneralName());
        FirebaseLogger.logEvent(EventNames.levelConfigStart, bundle);
    }

    @Override
    public void onLevelConfigResult(boolean success) {
        Bundle bundle = newBundle();
        bundle.putString(ParamKeys.net, NetworkMonitor.getGeneralName());
        String eventName = success ? EventNames.levelConfigSuccess : EventNames.levelConfigFail;
        FirebaseLogger.logEvent(eventName, bundle);
    }

    @Override
    public void onLevelRead(String levelId, String showNode) {
        // Read and result events for a level share levelEventName, so only the last segment tells
        // them apart.
        FirebaseLogger.logEvent(levelEventName(levelId, showNode, EventNames.read), null);
    }

    @Override
    public void onLevelResult(String levelId, String showNode, boolean success) {
        String eventName = levelEventName(levelId, showNode, success ? EventNames.success : EventNames.fail);
        FirebaseLogger.logEvent(eventName, null);
    }

    @Override
    public void onGameConfigStart() {
        Bundle bundle = newBundle();
        bundle.putString(ParamKeys.net, NetworkMonitor.getGeneralName());
        // Game-config events also carry the app key, read from AdConfig's initializer at the
        // moment of the call.
        bundle.putString(ParamKeys.appKey, AdConfig.getInitializer().appKey);
        FirebaseLogger.logEvent(EventNames.gameConfigStart, bundle);
    }

    @Override
    public void onGameConfigResult(boolean success) {
        Bundle bundle = newBundle();
        bundle.putString(ParamKeys.net, NetworkMonitor.getGeneralName());
        bundle.putString(ParamKeys.appKey, AdConfig.getInitializer().appKey);
        String eventName = success ? EventNames.gameConfigSuccess : EventNames.gameConfigFail;
        FirebaseLogger.logEvent(eventName, bundle);
    }

    @Override
    public void onGameRead(String configKey) {
        FirebaseLogger.logEvent(gameEventName(configKey, EventNames.read), null);
    }

    @Override
    public void onGameResult(String configKey, boolean success) {
        FirebaseLogger.logEvent(gameEventName(configKey,
                success ? EventNames.success : EventNames.fail), null);
    }

    @Override
    public void onGameInit() {
        FirebaseLogger.logEvent(EventNames.gameInit, null);
    }

    @Override
    public void onAriesInitStart() {
        FirebaseLogger.logEvent(EventNames.ariesInitStart, null);
    }

    @Override
    public void onAriesInitResult(boolean success, int errorCode) {
        Bundle bundle = newBundle();
        String eventName = success ? EventNames.ariesInitSuccess : EventNames.ariesInitFail;
        // The error code is sent only on failure, as decimal text, e.g. -3 becomes "-3".
        if (!success) {
            bundle.putString(ParamKeys.errorCode, errorCode + "");
        }
        FirebaseLogger.logEvent(eventName, bundle);
    }

    @Override
    public void onMccStart() {

    }

    @Override
    public void onMccResult(boolean success, String mcc) {

    }

    @Override
    public void onOrderCreated(String orderId, String orderExtra) {
        Bundle bundle = newBundle();
        // Null or whitespace-only values are skipped, and a non-blank value is stored untrimmed.
        // The second argument, which OrderTracker calls productId, is stored under order_extra.
        if (orderId != null && orderId.trim().length() > 0) {
            bundle.putString(ParamKeys.orderId, orderId);
        }
        if (orderExtra != null && orderExtra.trim().length() > 0) {
            bundle.putString(ParamKeys.orderExtra, orderExtra);
        }
        FirebaseLogger.logEvent(EventNames.orderCreated, bundle);
    }

    @Override
    public void onOrderPayStart(String orderId, String orderExtra, String ariesOrderId) {
        Bundle bundle = newBundle();
        if (orderId != null && orderId.trim().length() > 0) {
            bundle.putString(ParamKeys.orderId, orderId);
        }
        if (orderExtra != null && orderExtra.trim().length() > 0) {
            bundle.putString(ParamKeys.orderExtra, orderExtra);
        }
        if (ariesOrderId != null && ariesOrderId.trim().length() > 0) {
            bundle.putString(ParamKeys.ariesOrderId, ariesOrderId);
        }
        // The network name is added after the optional order fields, so it is always present.
        bundle.putString(ParamKeys.net, NetworkMonitor.getGeneralName());
        FirebaseLogger.logEvent(EventNames.orderPayStart, bundle);
    }

    @Override
    public void onOrderPayResult(String orderId, String orderExtra, String ariesOrderId, boolean
            success, int errorCode) {
        Bundle bundle = newBundle();
        String eventName = EventNames.orderPaySuccess;
        // Starts from the success name and switches to the fail name, adding the error code, only
        // when success is false.
        if (!success) {
            eventName = EventNames.orderPayFail;
            bundle.putString(ParamKeys.errorCode, errorCode + "");
        }
        if (orderId != null && orderId.trim().length() > 0) {
            bundle.putString(ParamKeys.orderId, orderId);
        }
        if (orderExtra != null && orderExtra.trim().length() > 0) {
            bundle.putString(ParamKeys.orderExtra, orderExtra);
        }
        if (ariesOrderId != null && ariesOrderId.trim().length() > 0) {
            bundle.putString(ParamKeys.ariesOrderId, ariesOrderId);
        }
        bundle.putString(ParamKeys.net, NetworkMonitor.getGeneralName());
        FirebaseLogger.logEvent(eventName, bundle);
    }

    @Override
    public void onOrderUploadStart() {
        Bundle bundle = newBundle();
        bundle.putString(ParamKeys.net, NetworkMonitor.getGeneralName());
        FirebaseLogger.logEvent(EventNames.orderUploadStart, bundle);
    }

    @Override
    public void onOrderUploadResult(boolean success) {
        Bundle bundle = newBundle();
        bundle.putString(ParamKeys.net, NetworkMonitor.getGeneralName());
        String eventName = success ? EventNames.orderUploadSuccess : EventNames.orderUploadFail;
        FirebaseLogger.logEvent(eventName, bundle);
    }

    @Override
    public void onPermissionStart(String permission) {
        // A null or blank permission produces no event at all.
        if (permission == null || permission.trim().length() == 0) {
            return;
        }
        // Splits on a literal dot and keeps the last segment, e.g. android.permission.CAMERA gives
        // CAMERA_start. A name without dots is used whole.
        String[] parts = permission.split("\\.");
        String eventName = parts[parts.length - 1] + "_" + EventNames.start;
        FirebaseLogger.logEvent(eventName, null);
    }

    @Override
    public void onPermissionResult(String permission, boolean granted) {
        if (permission == null || permission.trim().length() == 0) {
            return;
        }
        String[] parts = permission.split("\\.");
        String outcome = granted ? EventNames.success : EventNames.fail;
        // Same naming as onPermissionStart, with a success or fail suffix, e.g. CAMERA_fail when
        // the permission is denied.
        String eventName = parts[parts.length - 1] + "_" + outcome;
        FirebaseLogger.logEvent(eventName, null);
    }

    @Override
    public void onPayProcessStart(PayParams payParams) {
        Bundle bundle = newBundle();
        // Only the product id from the pay parameters is reported.
        bundle.putString(ParamKeys.productId, payParams.productId);
        FirebaseLogger.logEvent(EventNames.payProcessStart, bundle);
    }

    @Override
    public void onPayProcessResult(PayParams payParams, boolean success, int errorCode) {
        Bundle bundle = newBundle();
        String eventName = success ? EventNames.payProcessSuccess : EventNames.payProcessFail;
        if (!success) {
            // The error code is again added only on failure, while the product id is added in both
            // cases.
            bundle.putString(ParamKeys.errorCode, errorCode + "");
        }
        bundle.putString(ParamKeys.productId, payParams.productId);
        FirebaseLogger.logEvent(eventName, bundle);
    }
}
