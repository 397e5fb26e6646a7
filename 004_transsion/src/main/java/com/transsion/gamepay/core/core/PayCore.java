/*
 * Starts the payment SDK once per process and runs single payments through it. requestPay queues
 * each caller's request. The first caller, or the first caller after a failed attempt, moves
 * initState to CODE_BUSY and calls initAriesPay; the SDK callback then stores the result code, and
 * flushCallbacks hands every queued request its outcome on the shared executor. startAriesPay
 * posts an AriesPayRequest to the main thread, which starts the SDK payment and, as the SDK's
 * callback, writes status, error code and timestamps into the OrderInfo2 before passing a copied
 * OrderInfo to the PayCallback and tracker. SDK result codes become public error codes through
 * toErrorCode.
 */
package com.transsion.gamepay.core.core;

import android.app.Application;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.AdConfig;
import com.transsion.gamepay.core.GameInitializer;
import com.transsion.gamepay.core.PayCallback;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.api.ApiEndpoints;
import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.jsonbean.OrderInfo2;
import com.transsion.gamepay.core.netstate.NetworkMonitor;
import com.transsion.gamepay.core.track.CoreTracker;
import com.transsion.gamepay.core.track.InitTracker;
import com.transsion.gamepay.core.track.OrderTracker;
import com.transsion.manager.AriesPayManager;
import com.transsion.manager.entity.OrderEntity;
import com.transsion.manager.entity.PriceEntity;
import com.transsion.manager.entity.SupportPayInfoEntity;
import com.transsion.manager.inter.QueryBillingPointCallBack;
import com.transsion.manager.inter.RequestDataCallBack;
import com.transsion.pay.PayUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class PayCore {
    private static final boolean DEBUG = false;
    private static final String TAG = "PayCore";

    private static final String APP_ID = "<APP_ID>";
    private static final String TPAY_APP_ID = "<TPAY_APP_ID>";
    private static final String SPAY_APP_ID = "<SPAY_APP_ID>";
    private static final String DEFAULT_APP_ID = "<DEFAULT_APP_ID>";

    private static final String TPAY_CHANNEL_ID = "<TPAY_CHANNEL_ID>";
    private static final String SPAY_CHANNEL_ID = "<SPAY_CHANNEL_ID>";
    private static final String DEFAULT_CHANNEL_ID = "<DEFAULT_CHANNEL_ID>";

    private static final int CODE_OK = 0;
    private static final int CODE_BUSY = -1;
    private static final int CODE_ALREADY_PAID = 1000;
    private static final int CODE_AUTH_FAILED = 101;
    private static final int CODE_PAID = 102;
    private static final int CODE_NO_SUPPORT = 103;
    private static final int CODE_NETWORK_ERROR = 104;
    private static final int CODE_TIMEOUT = 105;
    private static final int CODE_RECHARGED = 106;
    private static final int CODE_CANCELLED = 107;

    private static final int CODE_SERVICE_ERROR = 110;
    private static final int CODE_LIMIT_EXCEEDED = 111;
    private static final int CODE_ACCOUNT_ERROR = 112;
    private static final int CODE_PAY_DENIED = 114;
    private static final int CODE_UNSUPPORTED_PAYMENT = 115;
    private static final int CODE_PARAMS_ERROR = 116;
    private static final int CODE_ORDER_EXPIRED = 117;

    // 0 = not initialized, CODE_BUSY = initialization running, otherwise the last init result
    private static final AtomicInteger initState = new AtomicInteger(0);
    /**
     * Requests waiting for an init result, filled by requestPay and drained by flushCallbacks;
     * flushes can come from both the init callback and requestPay, so the list must tolerate
     * concurrent iteration and removal.
     */
    private static final CopyOnWriteArrayList<QueuedPayRequest> pendingCallbacks = new CopyOnWriteArrayList<>();
    /**
     * True only when the stored init result is one of the three codes isSuccessCode accepts; it is
     * false before init (0), while init runs (CODE_BUSY) and after a failed init.
     */
    public static boolean isInitialized() {
        return isSuccessCode(initState.get());
    }

    /**
     * The request is queued before initState is read, so it is never stranded. If the init
     * callback has already stored its code, this call reads the new state and flushes by itself.
     * If it reads CODE_BUSY, the request was already in the list that the callback flushes
     * afterwards. A caller that finds init running just returns and waits for that flush.
     */
    public static void requestPay(PayParams payParams, final PayCallback callback, final InitTracker tracker) {
        QueuedPayRequest queuedCallback = new QueuedPayRequest(payParams, callback);
        pendingCallbacks.add(queuedCallback);
        // Only the caller that moves the state from 0 to CODE_BUSY starts init. Otherwise a failed
        // earlier result is swapped for CODE_BUSY, and only the winner of that swap retries. For
        // example, with state 104 two callers race: one proceeds and the other returns.
        if (!initState.compareAndSet(0, CODE_BUSY)) {
            int oldState = initState.get();
            if (oldState == CODE_BUSY) return;
            // A successful earlier init is reused: every queued request, this one included, is
            // answered at once with the stored code.
            if (isSuccessCode(oldState)) {
                flushCallbacks(oldState);
                return;
            }
            // A previous initialization failed, try again
            if (!initState.compareAndSet(oldState, CODE_BUSY)) return;
        }

        if (tracker != null) tracker.onAriesInitStart();
        GameInitializer gameInitializer = AdConfig.getGameInitializer();
        Application application = gameInitializer.application;
        // Test mode is set only for debuggable builds and turns on when either test MCC/MNC string
        // is non-blank after trimming; a value of "  " trims to length 0 and counts as absent.
        if (gameInitializer.debuggable) {
            int testLen0 = gameInitializer.testMccMnc == null ? 0 : gameInitializer.testMccMnc.trim().length();
            int testLen1 = gameInitializer.testMccMnc2 == null ? 0 : gameInitializer.testMccMnc2.trim().length();
            PayUtil.setTestMode(testLen0 > 0 || testLen1 > 0);
            if (testLen0 > 0) PayUtil.setTestMCCMNC(gameInitializer.testMccMnc.trim());
            if (testLen1 > 0) PayUtil.setTestMCCMNC2(gameInitializer.testMccMnc2.trim());
        }

        final String appId;
        final String channelId;
        // The IDs passed to initAriesPay depend on an exact string match of the base URL; any
        // other URL, even one that differs only by a trailing slash, gets the default IDs.
        String baseUrl = ApiEndpoints.BASE_URL;
        if (baseUrl.equals("https://tpay-api.payment.example")) {
            appId = TPAY_APP_ID;
            channelId = TPAY_CHANNEL_ID;
        } else if (baseUrl.equals("https://spay-api.payment.example")) {
            appId = SPAY_APP_ID;
            channelId = SPAY_CHANNEL_ID;
        } else {
            appId = DEFAULT_APP_ID;
            channelId = DEFAULT_CHANNEL_ID;
        }
        AriesPayManager.getsInstance().initAriesPay(application, APP_ID, appId, channelId, new QueryBillingPointCallBack() {
            @Override
            public void initPayCofigureResult(int code) {
                // The code is stored before flushing, so a requestPay arriving after this point
                // flushes on its own instead of waiting; a failure code stored here lets the next
                // requestPay retry init.
                initState.set(code);
                flushCallbacks(code);
                // For example, a result of 104 is reported as failure with error code 2002, and
                // 102 as success with 5004.
                if (tracker != null) tracker.onAriesInitResult(isSuccessCode(code), toErrorCode(code));
            }
        });
    }

    private static void logSupportPayInfo() {
        List<SupportPayInfoEntity> supportPayInfoEntityList = AriesPayManager.getsInstance().getCurrentSupportPayInfo();
        if (supportPayInfoEntityList == null || supportPayInfoEntityList.isEmpty()) {
            Log.d(TAG, "testOfGetSupportPayInfo()-> empty of support pay info");
        }
        else {
            for (SupportPayInfoEntity supportPayInfoEntity : supportPayInfoEntityList) {
                String mcc = supportPayInfoEntity.mcc;
                Log.d(TAG, "testOfGetSupportPayInfo()-> mcc = "+mcc);
                String mnc = supportPayInfoEntity.mnc;
                Log.d(TAG, "testOfGetSupportPayInfo()-> mnc = "+mnc);


                List<PriceEntity> priceEntityList = supportPayInfoEntity.priceEntities;
                if (priceEntityList != null && !priceEntityList.isEmpty()) {
                    for (PriceEntity priceEntity : priceEntityList) {
                        double price = priceEntity.price;
                        Log.d(TAG, "testOfGetSupportPayInfo()-> price = "+price);

                    }
                }
            }
        }
    }

    /**
     * Posts the payment to the main thread, where AriesPayRequest.run starts the SDK payment with
     * the activity; the activity is held weakly, so a closed activity is detected there instead of
     * being kept alive.
     */
    static void startAriesPay(WeakReference<FragmentActivity> activityRef, PayParams payParams, OrderInfo2 orderInfo,
            double amount, String currency, String payType, PayCallback callback, CoreTracker tracker) {
        AdConfig.getGameInitializer().mainThreadHandler.post(new AriesPayRequest(activityRef, payParams, orderInfo,
                amount, currency, payType, tracker, callback));
    }

    /**
     * Builds the OrderInfo given to PayCallback from the mutable OrderInfo2; ariesOrderId, net and
     * ariesCallbackTime are not among the constructor arguments, so callers see only the listed
     * fields.
     */
    private static OrderInfo toOrderInfo(OrderInfo2 orderInfo) {
        return new OrderInfo(orderInfo.orderId, orderInfo.productId, orderInfo.productName,
                orderInfo.productDesc, orderInfo.paymentAmount, orderInfo.paymentLevel,
                orderInfo.paymentMcc, orderInfo.paymentStatus, orderInfo.errorCode, orderInfo.extra);
    }

    /**
     * Serves both as the main-thread task that starts one SDK payment and as that payment's
     * RequestDataCallBack, so every SDK result updates the same OrderInfo2 and reaches the
     * callback and tracker given here.
     */
    private static class AriesPayRequest implements Runnable, RequestDataCallBack {
        private final WeakReference<FragmentActivity> activityRef;
        private final PayParams payParams;
        private final OrderInfo2 orderInfo;
        private final double amount;
        private final String currency;
        private final PayCallback callback;
        private final OrderTracker trackReporter;
        private final String payType;

        private AriesPayRequest(WeakReference<FragmentActivity> activityRef, PayParams payParams, OrderInfo2 orderInfo,
                double amount, String currency, String payType, OrderTracker trackReporter, PayCallback callback) {
            this.activityRef = activityRef;
            this.payParams = payParams;
            this.orderInfo = orderInfo;
            this.amount = amount;
            this.currency = currency;
            this.trackReporter = trackReporter;
            this.callback = callback;
            this.payType = payType;
        }

        @Override
        public void run() {
            // The network type is recorded before the activity check, so it is set on both the
            // failure path and the normal path.
            orderInfo.net = NetworkMonitor.getGeneralName();
            FragmentActivity activity = activityRef.get();
            // If the activity was collected or destroyed, no SDK call is made. The failure is
            // reported on the executor as code 9000, after a start event with a null SDK order id,
            // so the tracker still sees a start for this order.
            if ((activity == null || activity.isDestroyed())) {
                AdConfig.getGameInitializer().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (trackReporter != null) {
                            trackReporter.onOrderPayStart(orderInfo.orderId, payType, null);
                        }
                        payFail(9000);
                    }
                });
                return;
            }

            AriesPayManager manager = AriesPayManager.getsInstance();
            manager.setCustomApiKey(AdConfig.getGameInitializer().appKey);
            // startRequestPay returns the SDK order id, which is stored so payFail and
            // sendSmsSuccess can report it; onPaying may later replace it with the entity's order
            // number.
            String orderId = manager.startRequestPay(activity, APP_ID, DEFAULT_APP_ID, DEFAULT_CHANNEL_ID, amount, currency, this);
            orderInfo.ariesOrderId = orderId;
            if (trackReporter != null) trackReporter.onOrderPayStart(orderInfo.orderId, payType, orderId);
        }

        /**
         * The incoming code is mapped first, so status and error code hold public values. 9000 is
         * not a mapped constant and is at least 100, so it passes through unchanged and sets
         * paymentStatus 0; 107 becomes 4003 with paymentStatus 1.
         */
        @Override
        public void payFail(int resultCode) {
            resultCode = toErrorCode(resultCode);
            orderInfo.paymentStatus = resultCode == 9000 ? 0 : 1;
            orderInfo.errorCode = resultCode;
            orderInfo.ariesCallbackTime = System.currentTimeMillis();
            callback.payFailure(payParams, toOrderInfo(orderInfo), resultCode);
            if (trackReporter != null) {
                trackReporter.onOrderPayResult(orderInfo.orderId, payType, orderInfo.ariesOrderId, false, resultCode);
            }
        }

        /**
         * Success sets paymentStatus 2 and reports error code 0 to the tracker; the OrderEntity is
         * not read.
         */
        @Override
        public void sendSmsSuccess(OrderEntity orderEntity) {
            orderInfo.paymentStatus = 2;
            orderInfo.ariesCallbackTime = System.currentTimeMillis();
            callback.paySuccess(payParams, toOrderInfo(orderInfo));
            if (trackReporter != null) {
                trackReporter.onOrderPayResult(orderInfo.orderId, payType, orderInfo.ariesOrderId, true, 0);
            }
        }

        @Override
        public void onPaying(OrderEntity orderEntity) {
            orderInfo.ariesOrderId = orderEntity.orderNum;
        }
    }

    /**
     * Holds one requestPay call until flushCallbacks answers it. No equals is defined, so remove
     * matches by identity and takes out exactly the queued object.
     */
    private static class QueuedPayRequest {
        private final PayParams params;
        private final PayCallback callback;

        private QueuedPayRequest(PayParams params, PayCallback callback) {
            this.params = params;
            this.callback = callback;
        }
    }

    /**
     * Answers one queued request with the init result: success codes go to paySuccess and all
     * others to payFailure with the mapped code, both with null order info.
     */
    private static class CallbackNotifier implements Runnable {
        private final PayParams params;
        private final PayCallback callback;
        private final int code;

        private CallbackNotifier(PayParams params, PayCallback callback, int code) {
            this.params = params;
            this.callback = callback;
            this.code = code;
        }

        @Override
        public void run() {
            if (isSuccessCode(code)) {
                callback.paySuccess(params, null);
            } else {
                callback.payFailure(params, null, toErrorCode(code));
            }
        }
    }

    /**
     * Moves requestPay onto the main thread, so the init start and the tracker's start event
     * happen there whatever thread the caller used.
     */
    public static void postPay(final PayParams params, final PayCallback callback, final InitTracker tracker) {
        AdConfig.getGameInitializer().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                requestPay(params, callback, tracker);
            }
        });
    }

    /**
     * A CopyOnWriteArrayList iterator is a snapshot. Each request is removed on its own and only
     * the flush that removes it delivers it, so a request added after the snapshot stays queued
     * for the next flush and concurrent flushes deliver it once. Each callback runs as its own
     * executor task.
     */
    private static void flushCallbacks(int code) {
        Executor executor = AdConfig.getGameInitializer().executor;
        Iterator<QueuedPayRequest> iterator = pendingCallbacks.iterator();
        while (iterator.hasNext()) {
            QueuedPayRequest queuedCallback = iterator.next();
            if (!pendingCallbacks.remove(queuedCallback)) continue;
            executor.execute(new CallbackNotifier(queuedCallback.params, queuedCallback.callback, code));
        }
    }

    /**
     * Maps SDK codes to public error codes. Each listed constant gets a fixed value; any other
     * code below 100 becomes 7002 (0, CODE_BUSY and 50 all give 7002); any other code of 100 or
     * more, such as 108 or 9000, is returned unchanged.
     */
    private static int toErrorCode(int ariesCode) {
        switch (ariesCode) {
            case CODE_ALREADY_PAID:
                return 2000;

            case CODE_AUTH_FAILED:
                return 6001;
            case CODE_NO_SUPPORT:
                return 2001;
            case CODE_NETWORK_ERROR:
                return 2002;
            case CODE_TIMEOUT:
                return 2003;
            case CODE_PAID:
                return 5004;
            case CODE_RECHARGED:
                return 5003;
            case CODE_CANCELLED:
                return 4003;
            case CODE_ORDER_EXPIRED:
                return 6004;
            case CODE_SERVICE_ERROR:
                return 5002;
            case CODE_LIMIT_EXCEEDED:
                return 5001;
            case CODE_ACCOUNT_ERROR:
                return 6002;
            case CODE_PAY_DENIED:
                return 6003;
            case CODE_PARAMS_ERROR:
                return 4002;
            case CODE_UNSUPPORTED_PAYMENT:
                return 7001;

            default:
                if (ariesCode < 100) return 7002;
                return ariesCode;
        }
    }

    /**
     * Success for both init results and flushed requests means CODE_ALREADY_PAID, CODE_PAID or
     * CODE_RECHARGED; CODE_OK (0) is not among them.
     */
    private static boolean isSuccessCode(int code) {
        return code == CODE_ALREADY_PAID || code == CODE_PAID || code == CODE_RECHARGED;
    }
}
