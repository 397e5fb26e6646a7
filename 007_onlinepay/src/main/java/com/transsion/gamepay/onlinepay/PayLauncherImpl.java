/*
 * Runs one online payment at a time and routes every result back to the caller. startPay installs
 * a PaySession in a static atomic reference, checks PayInfo and starts the channel fetch; the flow
 * classes then read and fill that session through the static getters and setters. Each notify
 * method goes through dispatchCallback, which takes the session away for paying, failure and
 * success but leaves it in place for order-created. So those three end the payment, and any later
 * notify finds no session and does nothing.
 */
package com.transsion.gamepay.onlinepay;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamepay.ipay.ActivityProvider;
import com.transsion.gamepay.ipay.IPayLauncher;
import com.transsion.gamepay.ipay.InitCallback;
import com.transsion.gamepay.ipay.InitInfo;
import com.transsion.gamepay.ipay.PayCallback;
import com.transsion.gamepay.ipay.PayInfo;
import com.transsion.gamepay.ipay.PayResultInfo;
import com.transsion.gamepay.ipay.ResponseCodes;
import com.transsion.gamepay.onlinepay.flow.PayChannelProvider;
import com.transsion.gamepay.onlinepay.jsonbean.CreateOrderResponse;
import com.transsion.gamepay.onlinepay.jsonbean.PayChannelInfo;
import com.transsion.gamepay.onlinepay.model.CallbackType;
import com.transsion.gamepay.onlinepay.model.ChannelCache;
import com.transsion.gamepay.onlinepay.model.PaySession;
import com.transsion.gamepay.onlinepay.tracking.athena.AthenaPaymentTracker;
import com.transsion.gamepay.onlinepay.ui.SdkContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 支付实现类。可能出现多个线程要释放一个单例的情况。
 */
public class PayLauncherImpl implements IPayLauncher {

    private static final String TAG = "OnlinePay";
    private static final boolean DEBUG = BuildInfo.DEBUG_LOG;

    /**
     * Null when idle. startPay claims it with compareAndSet and the ending callbacks release it
     * with getAndSet, so two threads cannot both deliver a final result.
     */
    private static final AtomicReference<PaySession> currentSession = new AtomicReference<>();

    /**
     * Checked in order: a null or empty currency fails with the params-illegal code, then
     * supportPayTypes must be non-null and include online pay. Each failure goes through
     * notifyError, which also clears the session startPay just installed.
     */
    private boolean checkPayInfo(PayInfo payInfo) {
        if (TextUtils.isEmpty(payInfo.payCurrency)) {
            notifyError(ResponseCodes.ERROR_PAY_PARAMS_ILLEGAL, "pay currency is empty");
            return false;
        }

        if ((payInfo.supportPayTypes != null && payInfo.supportPayTypes.isSupport(PayInfo.PAY_TYPE_ONLINE))) {
            return true;
        }
        notifyError(ResponseCodes.ERROR_UNSUPPORTED_PAY_TYPE, "OnlinePay only support online pay. But supportPayTypes is "
                + ((payInfo.supportPayTypes == null)
                ? "null" : payInfo.supportPayTypes.toString()));

        return false;
    }

    /**
     * Null when no payment is running, otherwise whatever the caller's ActivityProvider returns at
     * this moment.
     */
    public static Activity getCurrentActivity() {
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
     * Ignored when no session is active, for example after a failure has already ended it.
     */
    public static void setOrderResponse(CreateOrderResponse response) {
        PaySession paySession = currentSession.get();
        if (paySession == null) {
            return;
        }


        paySession.orderResponse = response;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach the cache; null or empty
     * becomes the shared empty list. A new ChannelCache also restarts the expiry clock.
     */
    public static void setChannelList(List<PayChannelInfo> list) {
        PaySession paySession = currentSession.get();
        if (paySession == null) {
            return;
        }

        List<PayChannelInfo> cachedChannels = (list != null && list.size() > 0) ? new ArrayList<>(list) : Collections.emptyList();
        paySession.channelCache = new ChannelCache(cachedChannels);
    }

    public static String getOrderId() {
        PaySession session = currentSession.get();
        if (session == null) {
            return null;
        }

        CreateOrderResponse resp = session.orderResponse;
        return resp == null ? null : resp.orderId;
    }

    public static PayInfo getPayInfo() {
        PaySession session = currentSession.get();
        if (session == null) {
            return null;
        }

        return session.payInfo;
    }

    /**
     * Ends the session like failure and success do, so nothing more can be reported for this
     * payment afterwards.
     */
    public static void notifyPaying(@NonNull PayResultInfo payResultInfo) {
        dispatchCallback(payResultInfo, CallbackType.PAYING, 0, null);
    }

    public static void notifySuccess(@NonNull PayResultInfo payResultInfo) {
        dispatchCallback(payResultInfo, CallbackType.SUCCESS, 0, null);
    }

    /**
     * The only notify that keeps the session, so the payment page can still report paying or
     * failure for this order.
     */
    public static void notifyOrderCreated(@NonNull PayResultInfo payResultInfo) {
        dispatchCallback(payResultInfo, CallbackType.ORDER_CREATED, 0, null);
    }

    public static void notifyFailure(PayResultInfo payResultInfo, int code, String msg) {
        dispatchCallback(payResultInfo, CallbackType.FAILURE, code, msg);
    }

    public static void notifyError(int code, String msg) {
        dispatchCallback(null, CallbackType.FAILURE, code, msg);
    }

    /**
     * Runs on the calling thread. A null result is replaced by one carrying the session's order
     * id, which is null before an order exists. Any type other than the four CallbackType values
     * throws IllegalArgumentException.
     */
    private static void invokeCallback(PaySession paySession, PayResultInfo payResultInfo,
                                       int callbackType, int code, String msg) {
        final PayCallback payCallback = paySession.payCallback;
        final PayInfo payInfo = paySession.payInfo;

        if (payResultInfo == null) {
            String orderId = paySession.orderResponse == null ? null : paySession.orderResponse.orderId;
            payResultInfo = new PayResultInfo.Builder(orderId).build();
        }

        if (callbackType == CallbackType.ORDER_CREATED) {
            // 订单已经创建
            payCallback.payOrderCreated(payInfo, payResultInfo);

        } else if (callbackType == CallbackType.PAYING) {
            // 支付中
            payCallback.paying(payInfo, payResultInfo);

        } else if (callbackType == CallbackType.FAILURE) {
            // 支付失败
            payCallback.payFailure(payInfo, payResultInfo, code, msg);

        } else if (callbackType == CallbackType.SUCCESS) {
            // 支付成功
            payCallback.paySuccess(payInfo, payResultInfo);

        } else {
            throw new IllegalArgumentException("callbackType = " + callbackType);
        }
    }

    /**
     * Callbacks raised on the main thread are handed to the caller's executor; from any other
     * thread they run directly on that thread.
     */
    private static void dispatchCallback(final PayResultInfo payResultInfo,
                                         final int callbackType,
                                         final int code, final String msg) {
        PaySession paySession;
        if (callbackType == CallbackType.ORDER_CREATED) {
            paySession = currentSession.get();
        } else {
            // If two threads report an end at once, only the first gets the session and the other
            // returns without calling back.
            paySession = currentSession.getAndSet(null);
        }

        final PaySession session = paySession;
        if (session == null) return;

        boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (isMainThread) {
            session.executor.execute(new Runnable() {
                @Override
                public void run() {
                    invokeCallback(session, payResultInfo, callbackType, code, msg);
                }
            });
        } else {
            invokeCallback(session, payResultInfo, callbackType, code, msg);
        }
    }

    @Override
    public void init(InitInfo initInfo, InitCallback initCallback) {
        // Stores the context and registers a payment tracker observer, then reports success
        // unconditionally.
        SdkContextHolder.getInstance().init(initInfo.context);
        TrackerHelper.addObserver(new AthenaPaymentTracker());

        initCallback.successful();
    }

    @Override
    public void startPay(ActivityProvider activityProvider, PayInfo payInfo, PayCallback payCallback, Executor executor) {
        PaySession paySession = new PaySession(activityProvider, payInfo, payCallback, executor);
        // The rejected caller is called back synchronously on this thread, not through its
        // executor, because its session was never installed.
        boolean success = currentSession.compareAndSet(null, paySession);
        if (!success) {
            // 只通知本次调用方，不影响正在进行的支付
            invokeCallback(paySession, null, CallbackType.FAILURE, ResponseCodes.ERROR_CUR_EXIST_PAYMENT, "OnlinePay cur has a payment exist");
            return;
        }

        // A failed check has already ended the session, so no fetch starts.
        if (checkPayInfo(payInfo)) {
            PayChannelProvider.fetchPayChannels(payInfo.paymentCore, payInfo.payAmount, payInfo.payCurrency);
        }
    }
}
