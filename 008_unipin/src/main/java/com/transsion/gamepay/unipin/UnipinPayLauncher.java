/*
 * Runs one payment at a time. startPay claims a static session slot, checks the pay info and
 * starts the channel-list request; the flow and UI classes then read and write that session
 * through the static getters and setters. Every notify method goes through dispatch, which keeps
 * the session for an order-created event but clears it for paying, success and failure. Any of
 * those three therefore ends the payment and frees the slot for the next startPay. Events raised
 * on the main thread go to the caller's executor; events on other threads run inline.
 */
package com.transsion.gamepay.unipin;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.transsion.gamepay.ipay.ActivityProvider;
import com.transsion.gamepay.ipay.IPayLauncher;
import com.transsion.gamepay.ipay.InitCallback;
import com.transsion.gamepay.ipay.InitInfo;
import com.transsion.gamepay.ipay.PayCallback;
import com.transsion.gamepay.ipay.PayInfo;
import com.transsion.gamepay.ipay.PayResultInfo;
import com.transsion.gamepay.ipay.ResponseCodes;
import com.transsion.gamepay.unipin.model.CallbackType;
import com.transsion.gamepay.unipin.model.ChannelCache;
import com.transsion.gamepay.unipin.model.PaySession;
import com.transsion.gamepay.unipin.flow.ChannelFlow;
import com.transsion.gamepay.unipin.jsonbean.CreateOrderResponse;
import com.transsion.gamepay.unipin.jsonbean.PayChannelInfo;
import com.transsion.gamepay.unipin.ui.PaymentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

public class UnipinPayLauncher implements IPayLauncher {

    private static final boolean DEBUG = BuildInfo.ENABLE_LOG;
    private static final String LOG_TAG = "UnipinPay";

    /**
     * Holds the active session, or null when no payment is running. compareAndSet and getAndSet
     * make claiming and releasing it atomic across threads.
     */
    private static final AtomicReference<PaySession> currentSession = new AtomicReference<PaySession>();

    @Override
    public void init(InitInfo info, InitCallback callback) {
        // Success is reported as soon as the manager's init returns, without any check of its
        // outcome.
        PaymentManager.getInstance().init(info.context);
        callback.successful();
    }

    @Override
    public void startPay(ActivityProvider activityProvider, PayInfo payInfo, PayCallback callback, Executor executor) {
        PaySession paySession = new PaySession(activityProvider, payInfo, callback, executor);
        // A startPay made while another payment is running is rejected with 6009.
        if (!currentSession.compareAndSet(null, paySession)) {
            // dispatchCallback is called directly so the running session stays in the slot. The
            // rejection goes to the new caller's callback on the current thread, not through its
            // executor.
            dispatchCallback(paySession, null, CallbackType.TYPE_FAILURE, ResponseCodes.ERROR_CUR_EXIST_PAYMENT, "unipin cur has a payment exist");
            return;
        }

        // On failure, checkPayInfo has already reported through notifyFailure, which also clears
        // the session just claimed.
        if (!checkPayInfo(payInfo)) {
            return;
        }

        // Only amount and currency are sent here; the other fields are read later through
        // getPayInfo.
        ChannelFlow.requestChannelList(payInfo.payAmount, payInfo.payCurrency);
    }

    /**
     * Returns false after reporting a failure when the currency is null or empty, or when
     * supportPayTypes is null or lacks online pay.
     */
    private boolean checkPayInfo(PayInfo payInfo) {
        if (TextUtils.isEmpty(payInfo.payCurrency)) {
            notifyFailure(ResponseCodes.ERROR_PAY_PARAMS_ILLEGAL, "pay currency is empty");
            return false;
        }
        boolean isSupportOnline = payInfo.supportPayTypes != null && payInfo.supportPayTypes.isSupport(PayInfo.PAY_TYPE_ONLINE);
        if (!isSupportOnline) {
            // A null type list is written as "null" in the message rather than dereferenced.
            String text = payInfo.supportPayTypes == null ? "null" : payInfo.supportPayTypes.toString();
            String errorMessage = "unipin only support online pay. But supportPayTypes is " + text;
            notifyFailure(ResponseCodes.ERROR_UNSUPPORTED_PAY_TYPE, errorMessage);
            return false;
        }
        return  true;
    }

    /**
     * 获取当前的Activity
     */
    public static Activity getCurrentActivity() {
        // Returns null when no payment is active; otherwise returns whatever the provider gives,
        // which callers also check for null.
        PaySession paySession = currentSession.get();
        if (paySession == null) {
            return null;
        }

        return paySession.activityProvider.getActivity();
    }

    public static ChannelCache getChannelCache() {
        PaySession paySession = currentSession.get();
        if (paySession == null) {
            return null;
        }

        return paySession.channelCache;
    }

    /**
     * Dropped when no session is active, for example when a reply arrives after the payment ended.
     */
    public static void setOrderResponse(CreateOrderResponse response) {
        PaySession paySession = currentSession.get();
        if (paySession == null) {
            return;
        }

        paySession.orderResponse = response;
    }

    /**
     * Stores a copy, so later changes to the caller's list don't reach the cache; null or empty
     * input becomes an immutable empty list. Each call restarts the expiry clock.
     */
    public static void setChannelCache(List<PayChannelInfo> channels) {
        PaySession paySession = currentSession.get();
        if (paySession == null) {
            return;
        }

        List<PayChannelInfo> cachedChannels;
        if (channels != null && channels.size() > 0) {
            cachedChannels = new ArrayList<>(channels);
        } else {
            cachedChannels = Collections.emptyList();
        }

        paySession.channelCache = new ChannelCache(cachedChannels);
    }

    /**
     * Returns null if no session exists or no order has been stored yet.
     */
    public static String getOrderId() {
        PaySession paySession = currentSession.get();
        if (paySession == null) {
            return null;
        }

        CreateOrderResponse orderResponse = paySession.orderResponse;
        return orderResponse == null ? null : orderResponse.orderId;
    }

    public static PayInfo getPayInfo() {
        PaySession paySession = currentSession.get();
        if (paySession == null) {
            return null;
        }

        return paySession.payInfo;
    }

    /**
     * Paying clears the session just as success and failure do, so later events for this payment
     * are dropped.
     */
    public static void notifyPaying(@NonNull PayResultInfo payResultInfo) {
        dispatch(payResultInfo, CallbackType.TYPE_PAYING, 0, null);
    }

    public static void notifySuccess(@NonNull PayResultInfo payResultInfo) {
        dispatch(payResultInfo, CallbackType.TYPE_SUCCESS, 0, null);
    }

    /**
     * The only event that keeps the session, so the web page can still report paying or failure
     * afterwards.
     */
    public static void notifyOrderCreated(@NonNull PayResultInfo payResultInfo) {
        dispatch(payResultInfo, CallbackType.TYPE_ORDER_CREATED, 0, null);
    }

    public static void notifyFailure(PayResultInfo payResultInfo, int failCode, String message) {
        dispatch(payResultInfo, CallbackType.TYPE_FAILURE, failCode, message);
    }

    /**
     * Passes no result info, so dispatchCallback builds one from the stored order id, if any.
     */
    public static void notifyFailure(int failCode, String message) {
        dispatch(null, CallbackType.TYPE_FAILURE, failCode, message);
    }

    /**
     * With a null payResultInfo, a result is built from the session's order id, which is null
     * before an order exists. An unknown type throws IllegalArgumentException.
     */
    private static void dispatchCallback(PaySession paySession, PayResultInfo payResultInfo, int type, int failCode, String message) {
        PayCallback callback = paySession.payCallback;
        PayInfo payInfo = paySession.payInfo;
        PayResultInfo realResultInfo = payResultInfo == null ?
            new PayResultInfo.Builder(paySession.orderResponse == null ? null : paySession.orderResponse.orderId).build() :
            payResultInfo;

        if (type == CallbackType.TYPE_FAILURE) {
            callback.payFailure(payInfo, realResultInfo, failCode, message);
        } else if (type == CallbackType.TYPE_SUCCESS) {
            callback.paySuccess(payInfo, realResultInfo);
        } else if (type == CallbackType.TYPE_PAYING) {
            callback.paying(payInfo, realResultInfo);
        } else if (type == CallbackType.TYPE_ORDER_CREATED) {
            callback.payOrderCreated(payInfo, realResultInfo);
        } else {
            throw new IllegalArgumentException("callbackType = " + type);
        }
    }

    private static void dispatch(PayResultInfo payResultInfo, int type, int failCode, String message) {
        PaySession paySession;
        // Order-created only reads the slot. Every other type takes the session out, so when two
        // threads race only one of them receives it.
        if (type == CallbackType.TYPE_ORDER_CREATED) {
            paySession = currentSession.get();
        } else {
            paySession = currentSession.getAndSet(null);
        }

        // A null session means the payment already ended or never started; the event is dropped
        // silently.
        if (paySession == null) {
            return;
        }

        // Main-thread events are moved onto the caller's executor; events on any other thread run
        // inline on that thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            paySession.executor.execute(new Runnable() {
                @Override
                public void run() {
                    dispatchCallback(paySession, payResultInfo, type, failCode, message);
                }
            });
        } else {
            dispatchCallback(paySession, payResultInfo, type, failCode, message);
        }
    }
}
