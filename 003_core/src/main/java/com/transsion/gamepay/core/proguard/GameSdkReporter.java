/*
 * Turns SDK, configuration, order and product-flow callbacks into AthenaHelper analytics events.
 * Every public method starts from createEvent with the event name game_sdk_trigger or
 * game_pay_trigger. It chains the same app, subscriber, network and device identifiers, then adds
 * action_module, element_type and usually result_status, appends optional fields, and calls
 * submit. The class holds no state beyond the INSTANCE singleton, so calls can come in any order
 * and each one builds its own event. Order events read fields of the passed OrderRecord and add a
 * field only when it carries text, so absent values are left out rather than sent empty.
 */
package com.transsion.gamepay.core.proguard;

import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.gamecore.statistics.AthenaHelper;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.PayRuntime;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

/**
 * GameSDK 事件上报。
 */
public final class GameSdkReporter implements SdkEventReporter {

    /**
     * Single shared instance; the constructor is private, so callers can reach the reporter only
     * through this field.
     */
    public static final GameSdkReporter INSTANCE = new GameSdkReporter();

    private GameSdkReporter() {}

    // -------------------------------------------------------------------------
    // Athena 基础工具
    // -------------------------------------------------------------------------

    private Bundle createBundle() {
        return new Bundle();
    }

    /**
     * Wraps AthenaHelper.sendEvent so every method starts its builder the same way; each caller
     * ends its chain with submit.
     */
    private static AthenaHelper.DataBuild createEvent(String eventName) {
        return AthenaHelper.sendEvent(eventName);
    }

    // -------------------------------------------------------------------------
    // 格式化辅助
    // -------------------------------------------------------------------------

    private String buildLevelKey(String cfgName, String level, String configKey) {
        // Builds a key of the form level_<level>_<cfgName>_<configKey>; for level 2, cfgName pay
        // and configKey timeout, the result is level_2_pay_timeout.
        return new StringBuilder()
                .append("level_").append(level).append("_")
                .append(cfgName).append("_").append(configKey)
                .toString();
    }

    private String buildGameKey(String prefix, String gameId) {
        // Builds game_<prefix>_<gameId>; for example, prefix cfg and gameId 42 give game_cfg_42.
        return new StringBuilder()
                .append("game_").append(prefix).append("_").append(gameId)
                .toString();
    }

    // -------------------------------------------------------------------------
    // 订单工具
    // -------------------------------------------------------------------------

    private static String getPaymentTypeName(OrderRecord order) {
        // Maps the order's paymentType to the pay_type label; a null order or a null type yields
        // null, which callers treat as having no label.
        if (order == null || order.paymentType == null) {
            return null;
        }
        // PAY_TYPE_MSG gives msgPay, and callers also use msgPay to fall back to the aries pay
        // channel.
        if (order.paymentType == OrderRecord.PAY_TYPE_MSG) {
            return "msgPay";
        }
        if (order.paymentType == OrderRecord.PAY_TYPE_ONLINE) {
            return "onlinePay";
        }
        // Any other type value gets no label, so pay_type is left out of the event.
        return null;
    }

    // -------------------------------------------------------------------------
    // BaseConfigReporter — 基础配置
    // -------------------------------------------------------------------------

    @Override
    public void reportBaseConfigRequest() {
        // Marks the start of the base configuration request; unlike the read events, it carries no
        // element_id.
        createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "request")
                .add("element_type", "baseConfig")
                .add("result_status", "start")
                .submit();
    }

    @Override
    public void reportBaseConfigResult(boolean success) {
        // Same event as the request start, with result_status set to success or fail from the
        // flag.
        createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "request")
                .add("element_type", "baseConfig")
                .add("result_status", success ? "success" : "fail")
                .submit();
    }

    @Override
    public void reportBaseConfigRead(String cfgName, String configKey) {
        // element_id puts configKey before cfgName, so configKey timeout and cfgName pay give
        // timeout_pay; a null argument appears as the text null.
        createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "read")
                .add("element_type", "baseConfig")
                .add("element_id", configKey + "_" + cfgName)
                .add("result_status", "start")
                .submit();
    }

    @Override
    public void reportBaseConfigReadResult(String cfgName, String configKey, boolean success) {
        // Uses the same element_id as the read start, so the start and result events for one key
        // share an id.
        createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "read")
                .add("element_type", "baseConfig")
                .add("element_id", configKey + "_" + cfgName)
                .add("result_status", success ? "success" : "fail")
                .submit();
    }

    // -------------------------------------------------------------------------
    // GameConfigReporter — 游戏配置
    // -------------------------------------------------------------------------

    @Override
    public void reportGameConfigRequest() {
        // Game configuration counterpart of the base request start; only element_type differs.
        createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "request")
                .add("element_type", "gameConfig")
                .add("result_status", "start")
                .submit();
    }

    @Override
    public void reportGameConfigResult(boolean success) {
        // true maps to success and false to fail; no error code is attached.
        createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "request")
                .add("element_type", "gameConfig")
                .add("result_status", success ? "success" : "fail")
                .submit();
    }

    @Override
    public void reportGameConfigRead(String gameId) {
        // The game id is sent as element_id unchanged, with no trimming or empty check.
        createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "read")
                .add("element_type", "gameConfig")
                .add("element_id", gameId)
                .add("result_status", "start")
                .submit();
    }

    @Override
    public void reportGameConfigReadResult(String gameId, boolean success) {
        // Pairs with the read start through the same element_id.
        createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "read")
                .add("element_type", "gameConfig")
                .add("element_id", gameId)
                .add("result_status", success ? "success" : "fail")
                .submit();
    }

    // -------------------------------------------------------------------------
    // SDK 初始化
    // -------------------------------------------------------------------------

    @Override
    public void reportSdkInit() {
        // Initialization event for the pay SDK itself; it has no result_status, unlike the aries
        // init events.
        createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "init")
                .add("element_type", "paySdk")
                .submit();
    }

    @Override
    public void reportSdkInitAries() {
        // Start of aries initialization; reportSdkInitResult reports its outcome under the same
        // element_type.
        createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "init")
                .add("element_type", "aries")
                .add("result_status", "start")
                .submit();
    }

    @Override
    public void reportSdkInitResult(boolean success, int errSub) {
        // Kept as a builder rather than one chain because result_error is only added on failure.
        AthenaHelper.DataBuild builder = createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "init")
                .add("element_type", "aries")
                .add("result_status", success ? "success" : "fail");
        if (!success) {
            // The error code is sent as decimal text, so errSub 1002 becomes the string 1002; a
            // successful init never carries it.
            builder.add("result_error", errSub + "");
        }
        builder.submit();
    }

    // -------------------------------------------------------------------------
    // 支付订单
    // -------------------------------------------------------------------------

    @Override
    public void reportPayCreate(OrderRecord order, String extra) {
        // Reads order.orderId directly, so the order passed in must not be null.
        String orderSn = order.orderId;
        AthenaHelper.DataBuild builder = createEvent("game_pay_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "create")
                .add("element_type", "order")
                .add("result_status", "success");
        // Optional fields are checked after trim, so whitespace-only values such as a blank amount
        // are dropped rather than sent.
        if (orderSn != null && orderSn.trim().length() > 0) {
            builder.add("element_id", orderSn);
        }
        if (order.paymentMcc != null && order.paymentMcc.trim().length() > 0) {
            builder.add("mcc", order.paymentMcc);
        }
        if (order.paymentAmount != null && order.paymentAmount.trim().length() > 0) {
            builder.add("pay_amount", order.paymentAmount);
        }
        // extra is the caller's order extra, forwarded as order_extra only when it has non-blank
        // text.
        if (extra != null && extra.trim().length() > 0) {
            builder.add("order_extra", extra);
        }
        builder.submit();
    }

    @Override
    public void reportPayStart(OrderRecord order, String extra) {
        // Like reportPayCreate, but with action_module pay and status start, and it may also add
        // supplement_order_id.
        String orderSn = order.orderId;
        AthenaHelper.DataBuild builder = createEvent("game_pay_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "pay")
                .add("element_type", "order")
                .add("result_status", "start");
        if (orderSn != null && orderSn.trim().length() > 0) {
            builder.add("element_id", orderSn);
        }
        // supplementId is checked with TextUtils.isEmpty, so unlike the trimmed fields, a
        // whitespace-only value is still sent.
        if (!TextUtils.isEmpty(order.supplementId)) {
            builder.add("supplement_order_id", order.supplementId);
        }
        if (order.paymentMcc != null && order.paymentMcc.trim().length() > 0) {
            builder.add("mcc", order.paymentMcc);
        }
        if (order.paymentAmount != null && order.paymentAmount.trim().length() > 0) {
            builder.add("pay_amount", order.paymentAmount);
        }
        if (extra != null && extra.trim().length() > 0) {
            builder.add("order_extra", extra);
        }
        builder.submit();
    }

    @Override
    public void reportPayResult(OrderRecord order, String extra, boolean success, int errSub) {
        // Outcome of a payment; pay type, channel and aries order id are added here, and the
        // create and start events do not send them.
        AthenaHelper.DataBuild builder = createEvent("game_pay_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet();
        String payType = getPaymentTypeName(order);
        if (!TextUtils.isEmpty(payType)) {
            builder.add("pay_type", payType);
        }
        // A set paymentChannel always wins; aries is used only when the channel is empty and the
        // type is msgPay, so an online order with no channel sends no pay_channel.
        if (!TextUtils.isEmpty(order.paymentChannel)) {
            builder.add("pay_channel", order.paymentChannel);
        } else if ("msgPay".equals(payType)) {
            builder.add("pay_channel", "aries");
        }
        if (!TextUtils.isEmpty(order.supplementId)) {
            builder.add("supplement_order_id", order.supplementId);
        }
        // action_module and element_type are fixed, and result_status follows the success flag.
        builder.add("action_module", "pay")
                .add("element_type", "order")
                .add("result_status", success ? "success" : "fail");
        // error carries errSub as text only on failure; the key here is error, whereas the init
        // result uses result_error.
        if (!success) {
            builder.add("error", errSub + "");
        }
        String orderSn = order.orderId;
        if (orderSn != null && orderSn.trim().length() > 0) {
            builder.add("element_id", orderSn);
        }
        if (order.paymentMcc != null && order.paymentMcc.trim().length() > 0) {
            builder.add("mcc", order.paymentMcc);
        }
        if (order.paymentAmount != null && order.paymentAmount.trim().length() > 0) {
            builder.add("pay_amount", order.paymentAmount);
        }
        if (extra != null && extra.trim().length() > 0) {
            builder.add("order_extra", extra);
        }
        // ariesOrderId is sent as channel_order_id only when it is non-blank.
        if (order.ariesOrderId != null && order.ariesOrderId.trim().length() > 0) {
            builder.add("channel_order_id", order.ariesOrderId);
        }
        builder.submit();
    }

    @Override
    public void reportPayVerify(OrderRecord order, String extra) {
        // Verification start; it carries the same pay type, channel fallback and supplement id as
        // the verify result, but no aries order id.
        String orderSn = order.orderId;
        AthenaHelper.DataBuild builder = createEvent("game_pay_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "verify")
                .add("element_type", "order")
                .add("result_status", "start");
        if (orderSn != null && orderSn.trim().length() > 0) {
            builder.add("element_id", orderSn);
        }
        String payType = getPaymentTypeName(order);
        if (!TextUtils.isEmpty(payType)) {
            builder.add("pay_type", payType);
        }
        if (!TextUtils.isEmpty(order.paymentChannel)) {
            builder.add("pay_channel", order.paymentChannel);
        } else if ("msgPay".equals(payType)) {
            builder.add("pay_channel", "aries");
        }
        if (!TextUtils.isEmpty(order.supplementId)) {
            builder.add("supplement_order_id", order.supplementId);
        }
        if (order.paymentMcc != null && order.paymentMcc.trim().length() > 0) {
            builder.add("mcc", order.paymentMcc);
        }
        if (order.paymentAmount != null && order.paymentAmount.trim().length() > 0) {
            builder.add("pay_amount", order.paymentAmount);
        }
        if (extra != null && extra.trim().length() > 0) {
            builder.add("order_extra", extra);
        }
        builder.submit();
    }

    @Override
    public void reportPayVerifyResult(OrderRecord order, String extra, String stage, String errSub) {
        // A null or empty stage sends nothing, because stage becomes result_status.
        if (TextUtils.isEmpty(stage)) {
            return;
        }
        // The shared identifiers and the pay type, channel and supplement fields come before
        // action_module; the rest mirrors reportPayResult.
        AthenaHelper.DataBuild builder = createEvent("game_pay_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet();
        String payType = getPaymentTypeName(order);
        if (!TextUtils.isEmpty(payType)) {
            builder.add("pay_type", payType);
        }
        if (!TextUtils.isEmpty(order.paymentChannel)) {
            builder.add("pay_channel", order.paymentChannel);
        } else if ("msgPay".equals(payType)) {
            builder.add("pay_channel", "aries");
        }
        if (!TextUtils.isEmpty(order.supplementId)) {
            builder.add("supplement_order_id", order.supplementId);
        }
        builder.add("action_module", "verify")
                .add("element_type", "order")
                .add("result_status", stage);
        // stage is a free string: error is added for any stage other than success when errSub has
        // text, so stage fail with errSub timeout sends error timeout, while stage success never
        // does.
        if (!"success".equals(stage) && !TextUtils.isEmpty(errSub)) {
            builder.add("error", errSub);
        }
        String orderSn = order.orderId;
        if (orderSn != null && orderSn.trim().length() > 0) {
            builder.add("element_id", orderSn);
        }
        if (order.paymentMcc != null && order.paymentMcc.trim().length() > 0) {
            builder.add("mcc", order.paymentMcc);
        }
        if (order.paymentAmount != null && order.paymentAmount.trim().length() > 0) {
            builder.add("pay_amount", order.paymentAmount);
        }
        if (extra != null && extra.trim().length() > 0) {
            builder.add("order_extra", extra);
        }
        if (order.ariesOrderId != null && order.ariesOrderId.trim().length() > 0) {
            builder.add("channel_order_id", order.ariesOrderId);
        }
        builder.submit();
    }

    // -------------------------------------------------------------------------
    // 订单上传
    // -------------------------------------------------------------------------

    @Override
    public void reportUploadOrder() {
        // Start of the order upload, sent as game_sdk_trigger rather than game_pay_trigger.
        createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "upload")
                .add("element_type", "order")
                .add("result_status", "start")
                .submit();
    }

    @Override
    public void reportUploadOrderResult(boolean success) {
        // Upload outcome, reported only as success or fail, with no error code.
        createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "upload")
                .add("element_type", "order")
                .add("result_status", success ? "success" : "fail")
                .submit();
    }

    // -------------------------------------------------------------------------
    // 商品流程
    // -------------------------------------------------------------------------

    @Override
    public void reportProcessesStart(PayRequest request) {
        // request and its payParams must be non-null, because productId is read from them to form
        // element_id.
        PayParams params = request.payParams;
        PayRuntime.getInstance();
        createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "processes")
                .add("element_type", "product")
                .add("element_id", params.productId)
                .add("result_status", "start")
                .submit();
    }

    @Override
    public void reportProcessesResult(PayRequest request, boolean success, int errSub) {
        PayParams params = request.payParams;
        // Uses the same product element_id as the start event, so both ends of one purchase flow
        // match.
        AthenaHelper.DataBuild builder = createEvent("game_sdk_trigger")
                .addAppKey().addSubId().addNet()
                .addAndroidId().addUId().addUUID().addWlan0().addNet()
                .add("action_module", "processes")
                .add("element_type", "product")
                .add("element_id", params.productId);
        // On failure, error carries errSub as decimal text; on success no error field is added.
        if (success) {
            builder.add("result_status", "success");
        } else {
            builder.add("result_status", "fail");
            builder.add("error", errSub + "");
        }
        builder.submit();
    }
}
