/*
 * Turns SDK lifecycle callbacks into analytics events for two sinks. These cover base and game
 * config loading, SDK and aries init, order creation, payment, verification, upload and the
 * overall pay process. Most methods fill a fresh Android Bundle for FirebaseHelper.logEvent and,
 * alongside it, build an AthenaHelper event under "game_sdk_trigger" or "game_pay_trigger". That
 * event is tagged with action_module, element_type and usually result_status, then submitted.
 * Optional order fields are attached only when they are non-blank. Several methods read appKey or
 * subId from ExecutorHolder.getInstance(), or read fields of the passed OrderRecord or PayRequest
 * directly, so these must be non-null when called.
 */
package com.transsion.gamepay.core.proguard;

import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.statistics.AthenaHelper;
import com.transsion.gamecore.statistics.FirebaseHelper;
import com.transsion.gamepay.core.PayInitializer;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

public final class GameSdkEventReporter implements SdkEventReporter {
    /**
     * Shared reporter instance; the class has no instance fields, so each call depends only on its
     * arguments and the global helpers it calls.
     */
    public static final GameSdkEventReporter instance = new GameSdkEventReporter();

    /**
     * A new Bundle for every event, so keys put for one report never carry over into another.
     */
    private Bundle newBundle() {
        return new Bundle();
    }

    /**
     * Joins the parts level first: base "price", level "2" and suffix "read" give
     * "level_2_price_read". Callers pass the config item name as base.
     */
    private String buildLevelEventName(String base, String level, String suffix) {
        return "level_" + level + "_" + base + "_" + suffix;
    }

    /**
     * Prefixes "game_": base "price" with suffix "fail" gives "game_price_fail".
     */
    private String buildGameEventName(String base, String suffix) {
        return "game_" + base + "_" + suffix;
    }

    /**
     * Maps OrderRecord.paymentType to the pay_type label sent to Athena: 2 gives "msgPay" and 1
     * gives "onlinePay". A null order, a null type or any other number gives null, which callers
     * test with TextUtils.isEmpty and then leave the field out.
     */
    public static String resolvePaymentType(OrderRecord order) {
        Integer type;
        if (order == null || (type = order.paymentType) == null) {
            return null;
        }
        if (type == 2) {
            return "msgPay";
        }
        return order.paymentType == 1
                ? "onlinePay"
                : null;
    }

    @Override
    public void reportBaseConfigStart() {
        Bundle b = newBundle();
        // Only the network name goes into the Firebase bundle. The Athena event is built and
        // submitted in one chain, with status "start".
        b.putString("net", NetStateSync.getNetGeneralName());
        FirebaseHelper.logEvent("level_config_start", b);
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "request").add("element_type", "baseConfig").add("result_status", "start").submit();
    }

    /**
     * Counterpart of reportBaseConfigStart. The boolean picks both the Firebase event name and the
     * Athena result_status: false gives "level_config_fail" and "fail".
     */
    @Override
    public void reportBaseConfigResult(boolean isSuccess) {
        Bundle bundle = newBundle();
        bundle.putString("net", NetStateSync.getNetGeneralName());
        FirebaseHelper.logEvent((isSuccess ? "level_config_success" : "level_config_fail"), bundle);
        String status = (isSuccess ? "success" : "fail");
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "request").add("element_type", "baseConfig").add("result_status", status).submit();
    }

    /**
     * Reports the read of one base config item. The Firebase name is derived per item and sent
     * without a bundle: name "price" with level "2" gives "level_2_price_read". Athena keeps one
     * event name and puts the item in element_id as "2_price".
     */
    @Override
    public void reportBaseConfigRead(String name, String level) {
        FirebaseHelper.logEvent(buildLevelEventName(name, level, "read"), null);
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "read").add("element_type", "baseConfig").add("element_id", level + "_" + name).add("result_status", "start").submit();


    }

    /**
     * Uses the same keys as reportBaseConfigRead, but the suffix and result_status become
     * "success" or "fail". A failed read of name "price" at level "2" logs "level_2_price_fail".
     */
    @Override
    public void reportBaseConfigReadResult(String name, String level, boolean isSuccess) {
        String result = (isSuccess ? "success" : "fail");
        FirebaseHelper.logEvent(buildLevelEventName(name, level, result), null);
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "read").add("element_type", "baseConfig").add("element_id", level + "_" + name).add("result_status", result).submit();

    }

    /**
     * Unlike the base config events, the game config events also carry the app key in the Firebase
     * bundle.
     */
    @Override
    public void reportGameConfigStart() {
        Bundle b = newBundle();
        b.putString("net", NetStateSync.getNetGeneralName());
        // Dereferences ExecutorHolder.getInstance() directly, so this throws if it runs before the
        // initializer is available.
        b.putString("app_key", ExecutorHolder.getInstance().appKey);

        FirebaseHelper.logEvent("game_config_start", b);
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "request").add("element_type", "gameConfig").add("result_status", "start").submit();
    }

    /**
     * Result counterpart of reportGameConfigStart; like it, this reads
     * ExecutorHolder.getInstance().appKey without a null check.
     */
    @Override
    public void reportGameConfigResult(boolean isSuccess) {
        Bundle b = newBundle();
        b.putString("net", NetStateSync.getNetGeneralName());
        b.putString("app_key", ExecutorHolder.getInstance().appKey);

        FirebaseHelper.logEvent((isSuccess ? "game_config_success" : "game_config_fail"), b);
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "request").add("element_type", "gameConfig").add("result_status", (isSuccess ? "success" : "fail")).submit();
    }

    /**
     * Game config items have no level, so the Firebase name is "game_" plus the name plus "_read",
     * and the Athena element_id is the bare name.
     */
    @Override
    public void reportGameConfigRead(String name) {
        FirebaseHelper.logEvent(buildGameEventName(name, "read"), null);
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "read").add("element_type", "gameConfig").add("element_id", name).add("result_status", "start").submit();


    }

    /**
     * A successful read of "price" logs "game_price_success" and a failed one logs
     * "game_price_fail"; the Athena result_status carries the same word.
     */
    @Override
    public void reportGameConfigReadResult(String name, boolean isSuccess) {
        String result = (isSuccess ? "success" : "fail");
        FirebaseHelper.logEvent(buildGameEventName(name, result), null);
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "read").add("element_type", "gameConfig").add("element_id", name).add("result_status", result).submit();
    }

    /**
     * SDK init event; it is the only report here whose Athena event has no result_status.
     */
    @Override
    public void reportGameInit() {
        Bundle bundle = null;
        String subId = ExecutorHolder.getInstance().subId;
        // A null, empty or whitespace-only subId leaves bundle null, so Firebase gets the event
        // with no parameters instead of a blank sub_id.
        if (subId != null && subId.trim().length() > 0) {
            bundle = newBundle();
            bundle.putString("sub_id", subId);
        }
        FirebaseHelper.logEvent("game_init", bundle);
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "init").add("element_type", "paySdk").submit();
    }

    // aries init call back
    @Override
    public void reportAriesInitStart() {
        // The Firebase start event is sent without a bundle; only the Athena side is tagged init,
        // aries and start.
        FirebaseHelper.logEvent("aries_init_start", null);
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "init").add("element_type", "aries").add("result_status", "start").submit();
    }

    /**
     * The error code is reported only on failure, as the string Firebase "error_code" and Athena
     * "result_error". On success errorCode is ignored and the bundle goes out empty.
     */
    @Override
    public void reportAriesInitResult(boolean isSuccess, int errorCode) {
        Bundle bundle = newBundle();

        String name;
        if (!isSuccess) {
            bundle.putString("error_code", errorCode + "");
            name = "aries_init_fail";
        } else {
            name = "aries_init_success";
        }
        FirebaseHelper.logEvent(name, bundle);

        // The builder is kept in a local so the failure-only field can be appended before submit.
        AthenaHelper.DataBuild event = AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "init").add("element_type", "aries").add("result_status", (isSuccess ? "success" : "fail"));
        if (!isSuccess) {
            event.add("result_error", "" + errorCode);
        }
        event.submit();
    }

    /**
     * Reports a created order as create, order, success. order must be non-null because its fields
     * are read directly, while orderExtraJson may be null. Each optional value is tested with
     * trim(), so null, empty or whitespace-only values are left out of both sinks.
     */
    @Override
    public void onOrderCreated(OrderRecord order, String orderExtraJson) {
        Bundle bundle = newBundle();
        String orderId = order.orderId;
        // The builder gets its fixed tags first, so each optional field below can be appended to
        // it and to the bundle in the same step.
        AthenaHelper.DataBuild event = AthenaHelper.sendEvent("game_pay_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "create").add("element_type", "order").add("result_status", "success");
        if (orderId != null && orderId.trim().length() > 0) {
            bundle.putString("order_id", orderId);
            event.add("element_id", orderId);
        }
        String mcc = order.paymentMcc;
        if (mcc != null && mcc.trim().length() > 0) {
            bundle.putString("mcc", mcc);
            event.add("mcc", mcc);
        }

        String amount = order.paymentAmount;
        if (amount != null && amount.trim().length() > 0) {
            bundle.putString("pay_amount", amount);
            event.add("pay_amount", amount);
        }
        if (orderExtraJson != null && orderExtraJson.trim().length() > 0) {
            bundle.putString("order_extra", orderExtraJson);
            event.add("order_extra", orderExtraJson);
        }
        // sub_id is written only to the Firebase bundle here; the Athena event gets no explicit
        // sub_id key.
        String subId = ExecutorHolder.getInstance().subId;
        if (subId != null && subId.trim().length() > 0) {
            bundle.putString("sub_id", subId);
        }
        FirebaseHelper.logEvent("order_created", bundle);
        event.submit();
    }

    @Override
    public void onPayEnd(OrderRecord order, String orderExtraJson) {
        Bundle bundle = newBundle();
        String orderId = order.orderId;
        AthenaHelper.DataBuild event = AthenaHelper.sendEvent("game_pay_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "pay").add("element_type", "order").add("result_status", "start");
        if (orderId != null && orderId.trim().length() > 0) {
            bundle.putString("order_id", orderId);
            event.add("element_id", orderId);
        }
        // supplementId is tested with TextUtils.isEmpty, not trim(), so a whitespace-only id is
        // still sent. It goes to Athena only.
        if (!TextUtils.isEmpty(order.supplementId)) {
            event.add("supplement_order_id", order.supplementId);
        }

        String mcc = order.paymentMcc;
        if (mcc != null && mcc.trim().length() > 0) {
            bundle.putString("mcc", mcc);
            event.add("mcc", mcc);
        }

        String amount = order.paymentAmount;
        if (amount != null && amount.trim().length() > 0) {
            bundle.putString("pay_amount", amount);
            event.add("pay_amount", amount);
        }

        if (orderExtraJson != null && orderExtraJson.trim().length() > 0) {
            bundle.putString("order_extra", orderExtraJson);
            event.add("order_extra", orderExtraJson);
        }

        String subId = ExecutorHolder.getInstance().subId;
        if (subId != null && subId.trim().length() > 0) {
            bundle.putString("sub_id", subId);
        }
        // Only the Firebase bundle gets the network name set explicitly.
        bundle.putString("net", NetStateSync.getNetGeneralName());
        FirebaseHelper.logEvent("order_pay_start", bundle);
        event.submit();
    }

    /**
     * Final outcome of a payment: action pay with result_status success or fail. name starts as
     * the success event and changes only on failure. The integer error is then also sent as
     * Firebase "error_code" and Athena "error".
     */
    @Override
    public void onPayResult(OrderRecord order, String orderExtraJson, boolean isSuccess, int error) {
        Bundle b = newBundle();
        String name = "order_pay_success";
        AthenaHelper.DataBuild event = AthenaHelper.sendEvent("game_pay_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet();
        String payType = resolvePaymentType(order);
        if (!TextUtils.isEmpty(payType)) {
            event.add("pay_type", payType);
        }
        // pay_channel falls back to "aries" only for msgPay orders that have no channel of their
        // own. An onlinePay order without a channel sends no pay_channel.
        if (!TextUtils.isEmpty(order.paymentChannel)) {
            event.add("pay_channel", order.paymentChannel);
        } else if ("msgPay".equals(payType)) {
            event.add("pay_channel", "aries");
        }
        if (!TextUtils.isEmpty(order.supplementId)) {
            event.add("supplement_order_id", order.supplementId);
        }
        event.add("action_module", "pay").add("element_type", "order").add("result_status", (isSuccess ? "success" : "fail"));

        if (!isSuccess) {
            name = "order_pay_fail";
            b.putString("error_code", error + "");
            event.add("error", error + "");
        }
        String orderId = order.orderId;
        if (orderId != null && orderId.trim().length() > 0) {
            b.putString("order_id", orderId);
            event.add("element_id", orderId);
        }

        String mcc = order.paymentMcc;
        if (mcc != null && mcc.trim().length() > 0) {
            b.putString("mcc", mcc);
            event.add("mcc", mcc);
        }
        String amount = order.paymentAmount;
        if (amount != null && amount.trim().length() > 0) {
            b.putString("pay_amount", amount);
            event.add("pay_amount", amount);
        }

        if (orderExtraJson != null && orderExtraJson.trim().length() > 0) {
            b.putString("order_extra", orderExtraJson);
            event.add("order_extra", orderExtraJson);
        }
        // The same aries order id has a different key in each sink: "aries_order_id" in Firebase
        // and "channel_order_id" in Athena.
        String innerOrderId = order.ariesOrderId;
        if (innerOrderId != null && innerOrderId.trim().length() > 0) {
            b.putString("aries_order_id", innerOrderId);
            event.add("channel_order_id", innerOrderId);
        }
        String subId = ExecutorHolder.getInstance().subId;
        if (subId != null && subId.trim().length() > 0) {
            b.putString("sub_id", subId);
        }

        b.putString("net", NetStateSync.getNetGeneralName());
        FirebaseHelper.logEvent(name, b);
        event.submit();
    }

    /**
     * Reports the start of verification, verify, order, start, to Athena only; no Firebase event
     * is logged. Optional fields follow the same non-blank rules as onPayResult, but no aries
     * order id is sent here.
     */
    @Override
    public void onPaySuccess(OrderRecord order, String orderExtraJson) {
        String orderId = order.orderId;
        AthenaHelper.DataBuild event = AthenaHelper.sendEvent("game_pay_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "verify").add("element_type", "order").add("result_status", "start");
        if (orderId != null && orderId.trim().length() > 0) {
            event.add("element_id", orderId);
        }
        String payType = resolvePaymentType(order);
        if (!TextUtils.isEmpty(payType)) {
            event.add("pay_type", payType);
        }
        if (!TextUtils.isEmpty(order.paymentChannel)) {
            event.add("pay_channel", order.paymentChannel);
        } else if ("msgPay".equals(payType)) {
            event.add("pay_channel", "aries");
        }
        if (!TextUtils.isEmpty(order.supplementId)) {
            event.add("supplement_order_id", order.supplementId);
        }

        String mcc = order.paymentMcc;
        if (mcc != null && mcc.trim().length() > 0) {
            event.add("mcc", mcc);
        }
        String amount = order.paymentAmount;
        if (amount != null && amount.trim().length() > 0) {
            event.add("pay_amount", amount);
        }

        if (orderExtraJson != null && orderExtraJson.trim().length() > 0) {
            event.add("order_extra", orderExtraJson);
        }

        event.submit();
    }

    @Override
    public void onPayError(OrderRecord order, String orderExtraJson, String status, String error) {
        if (TextUtils.isEmpty(status)) {
            return;
        }
        AthenaHelper.DataBuild event = AthenaHelper.sendEvent("game_pay_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet();
        String payType = resolvePaymentType(order);
        if (!TextUtils.isEmpty(payType)) {
            event.add("pay_type", payType);
        }
        if (!TextUtils.isEmpty(order.paymentChannel)) {
            event.add("pay_channel", order.paymentChannel);
        } else if ("msgPay".equals(payType)) {
            event.add("pay_channel", "aries");
        }
        if (!TextUtils.isEmpty(order.supplementId)) {
            event.add("supplement_order_id", order.supplementId);
        }
        event.add("action_module", "verify").add("element_type", "order").add("result_status", status);
        // error is attached only for statuses other than "success": status "fail" with error
        // "timeout" sends both. Status "success" drops any error text.
        if (!"success".equals(status) && !TextUtils.isEmpty(error)) {
            event.add("error", error);
        }
        String orderId = order.orderId;
        if (orderId != null && orderId.trim().length() > 0) {
            event.add("element_id", orderId);
        }
        String mcc = order.paymentMcc;
        if (mcc != null && mcc.trim().length() > 0) {
            event.add("mcc", mcc);
        }
        String amount = order.paymentAmount;
        if (amount != null && amount.trim().length() > 0) {
            event.add("pay_amount", amount);
        }
        if (orderExtraJson != null && orderExtraJson.trim().length() > 0) {
            event.add("order_extra", orderExtraJson);
        }
        String innerOrderId = order.ariesOrderId;
        if (innerOrderId != null && innerOrderId.trim().length() > 0) {
            event.add("channel_order_id", innerOrderId);
        }
        event.submit();
    }

    /**
     * Upload events carry only the network name in Firebase and no order details.
     */
    @Override
    public void onUploadStart() {
        Bundle b = newBundle();
        b.putString("net", NetStateSync.getNetGeneralName());
        FirebaseHelper.logEvent("order_upload_start", b);
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "upload").add("element_type", "order").add("result_status", "start").submit();
    }

    /**
     * success picks "order_upload_success" or "order_upload_fail", and the matching result_status.
     */
    @Override
    public void onUploadFinished(boolean success) {
        Bundle b = newBundle();
        b.putString("net", NetStateSync.getNetGeneralName());
        FirebaseHelper.logEvent((success ? "order_upload_success" : "order_upload_fail"), b);
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "upload").add("element_type", "order").add("result_status", (success ? "success" : "fail")).submit();
    }

    /**
     * Start of the whole pay process for one product; request and its payParams must be non-null.
     * The product id becomes the Athena element_id. order_extra is put in the bundle even when
     * null, and sub_id is skipped only when null or empty, so a whitespace-only subId is still
     * sent.
     */
    @Override
    public void reportPayProcessStart(PayRequest request) {
        Bundle b = newBundle();
        PayParams params = request.payParams;
        PayInitializer payInitializer = ExecutorHolder.getInstance();
        b.putString("product_id", params.productId);
        b.putString("app_key", payInitializer.appKey);
        String subId = payInitializer.subId;
        if (!TextUtils.isEmpty(subId)) {
            b.putString("sub_id", subId);
        }

        b.putString("order_extra", request.orderExtra);
        FirebaseHelper.logEvent("pay_process_start", b);
        AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "processes").add("element_type", "product").add("element_id", params.productId).add("result_status", "start").submit();

    }

    /**
     * Outcome of the pay process. On failure errorCode is sent as Firebase "error_code" and Athena
     * "error"; on success it is ignored. The bundle otherwise repeats reportPayProcessStart's
     * product_id, app_key, sub_id and order_extra.
     */
    @Override
    public void reportPayProcessResult(PayRequest request, boolean success, int errorCode) {
        Bundle b = newBundle();
        PayParams params = request.payParams;
        AthenaHelper.DataBuild event = AthenaHelper.sendEvent("game_sdk_trigger").addAppKey().addSubId().addNet().addAndroidId().addUId().addUUID().addWlan0().addNet().add("action_module", "processes").add("element_type", "product").add("element_id", params.productId);
        String name;
        if (success) {
            name = "pay_process_success";
            event.add("result_status", "success");
        } else {
            name = "pay_process_fail";
            b.putString("error_code", errorCode + "");
            event.add("result_status", "fail");
            event.add("error", errorCode + "");
        }
        PayInitializer payInitializer = ExecutorHolder.getInstance();
        b.putString("product_id", params.productId);
        b.putString("app_key", payInitializer.appKey);
        String subId = payInitializer.subId;
        if (!TextUtils.isEmpty(subId)) {
            b.putString("sub_id", subId);
        }
        b.putString("order_extra", request.orderExtra);
        FirebaseHelper.logEvent(name, b);
        event.submit();
    }
}
