/*
 * Runs one shared payment-SDK initialization and the payment requests that follow it. pay posts
 * startPay to the main handler; startPay queues each request in pendingPays and uses the lastState
 * atomic so that only one caller at a time runs initAriesPay. The init callback stores the result
 * code and sends each queued request a CallbackTask on the executor. postPayTask later posts an
 * OrderPaymentTask to the main handler, which starts the SDK payment and turns its callbacks into
 * updates on an OrderRecord, the caller's PayCallback and an optional tracker.
 */
package com.transsion.gamepay.core.proguard;

import android.app.Application;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.GameInitializer;
import com.transsion.gamepay.core.GameInitializerProvider;
import com.transsion.gamepay.core.PayCallback;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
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

    private static final String TAG = "PayCore";
    private static final boolean DEBUG = false;
    private static final String APP_ID = "YOUR_ARIES_APP_ID";
    private static final String TPAY_SKU = "2650009";
    private static final String SPAY_SKU = "2660010";
    private static final String DEFAULT_SKU = "2150004";
    private static final String TPAY_SKU2 = "7310018";
    private static final String SPAY_SKU2 = "7820019";
    private static final String DEFAULT_SKU2 = "7200011";

    private static final int STATE_IDLE = 0;

    private static final int STATE_UNSET = -1;
    private static final int STATE_SUCCESS = 1000;
    private static final int STATE_101 = 101;
    private static final int STATE_102 = 102;
    private static final int STATE_103 = 103;
    private static final int STATE_104 = 104;
    private static final int STATE_105 = 105;
    private static final int STATE_106 = 106;
    private static final int STATE_107 = 107;
    private static final int STATE_110 = 110;
    private static final int STATE_111 = 111;
    private static final int STATE_112 = 112;
    private static final int STATE_114 = 114;
    private static final int STATE_115 = 115;
    private static final int STATE_116 = 116;
    private static final int STATE_117 = 117;

    /**
     * 0 means init has never run, -1 means init is in progress, and any other value is the last
     * result code from the SDK init callback.
     */
    private static final AtomicInteger lastState = new AtomicInteger(STATE_IDLE);

    /**
     * Requests waiting for an init result; it is emptied each time the waiting requests are
     * notified.
     */
    private static final CopyOnWriteArrayList<PendingPay> pendingPays = new CopyOnWriteArrayList<>();

    /**
     * The SKU pair that initialization chose for the configured API base URL; each payment sends
     * the same pair.
     */
    private static volatile String skuCode1 = DEFAULT_SKU;
    private static volatile String skuCode2 = DEFAULT_SKU2;

    /**
     * True only when the stored result is 1000, 102 or 106; it is false while idle or in progress.
     */
    public static boolean isLastSuccess() {
        return isSuccessState(lastState.get());
    }

    /**
     * Adds the request to the queue, then either starts init or returns, leaving the queued
     * request to be answered by a running or finished init.
     */
    public static void startPay(
            final PayParams payParams,
            final PayCallback payCallback,
            final InitTracker initTracker
    ) {
        // The request is queued before the state check so it is answered whichever branch follows:
        // by the running init's callback or by the immediate notify below.
        pendingPays.add(new PendingPay(payParams, payCallback));
        // 第一个触发初始化的可以正常初始化，后续的都只做通知回调
        if (!lastState.compareAndSet(STATE_IDLE, STATE_UNSET)) {
            // 不是 IDLE 状态：正在初始化或已有初始化结果
            int obj = lastState.get();
            // Another init is running; its callback will notify this request along with the
            // others.
            if (obj == STATE_UNSET) {
                // 正在初始化，直接返回
                return;
            }
            // A success result is kept, so later requests are answered at once with that code and
            // init is not run again.
            if (isSuccessState(obj)) {
                // 通知队列中所有的 pay 回调
                notifyPending(obj);
                return;
            }
            // The last result was a failure, so this caller tries to claim a new init; if another
            // thread changed the state first, this one returns and waits for that attempt.
            if (!lastState.compareAndSet(obj, STATE_UNSET)) {
                return;
            }
        }
        if (initTracker != null) {
            initTracker.onInitStart();
        }
        GameInitializer gameInitializer = GameInitializerProvider.get();
        final Application application = gameInitializer.application;
        // Test MCC/MNC values are applied only in debuggable builds. Test mode is turned on if
        // either trimmed value is non-empty; for example, " " trims to length 0 and counts as
        // unset.
        if (gameInitializer.debuggable) {
            final String testMccMnc1 = gameInitializer.testMccMnc;
            final String testMccMnc2 = gameInitializer.testMccMnc2;
            int mnc1Len = testMccMnc1 == null ? 0 : testMccMnc1.trim().length();
            int mnc2Len = testMccMnc2 == null ? 0 : testMccMnc2.trim().length();
            PayUtil.setTestMode(mnc1Len > 0 || mnc2Len > 0);
            if (mnc1Len > 0) {
                PayUtil.setTestMCCMNC(testMccMnc1.trim());
            }
            if (mnc2Len > 0) {
                PayUtil.setTestMCCMNC2(testMccMnc2.trim());
            }
        }
        // The SKU pair depends on which of two fixed base URLs is configured; any other URL falls
        // back to the default pair.
        if (UrlConstants.API_BASE_URL.equals("https://tpay-api.service.example")) {
            skuCode1 = TPAY_SKU;
            skuCode2 = TPAY_SKU2;
        } else if (UrlConstants.API_BASE_URL.equals("https://spay-api.service.example")) {
            skuCode1 = SPAY_SKU;
            skuCode2 = SPAY_SKU2;
        } else {
            skuCode1 = DEFAULT_SKU;
            skuCode2 = DEFAULT_SKU2;
        }
        AriesPayManager.getsInstance().initAriesPay(
                application,
                APP_ID,
                skuCode1,
                skuCode2,
                new QueryBillingPointCallBack() {
                    @Override
                    public void initPayCofigureResult(int i) {
                        // The result is stored before notifying, so a request that arrives after
                        // this point sees the final code in startPay and is answered there rather
                        // than left in the queue.
                        lastState.set(i);
                        notifyPending(i);
                        if (initTracker != null) {
                            initTracker.onInitResult(isSuccessState(i), toErrorCode(i));
                        }
                    }
                }
        );
    }

    /**
     * Logs the mcc, mnc and prices of each supported pay entry, or a single message when the list
     * is null or empty.
     */
    private static void logSupportPayInfo() {
        List<SupportPayInfoEntity> ariesPayieList = AriesPayManager.getsInstance().getCurrentSupportPayInfo();
        if (ariesPayieList != null) {
            if (!ariesPayieList.isEmpty()) {
                for (SupportPayInfoEntity item : ariesPayieList) {
                    String mcc = item.mcc;
                    String mnc = item.mnc;
                    Log.d(TAG, "testOfGetSupportPayInfo()-> mcc = " + mcc);
                    Log.d(TAG, "testOfGetSupportPayInfo()-> mnc = " + mnc);
                    List<PriceEntity> priceEntityList = item.priceEntities;
                    if (priceEntityList != null) {
                        if (!priceEntityList.isEmpty()) {
                            for (PriceEntity priceEntityItem : priceEntityList) {
                                double price = priceEntityItem.price;
                                Log.d(TAG, "testOfGetSupportPayInfo()-> price = " + price);
                            }
                        }
                    }
                }
                // Returns here so the empty-list message is logged only when nothing was printed.
                return;
            }
        }
        Log.d(TAG, "testOfGetSupportPayInfo()-> empty of support pay info");
    }

    /**
     * Queues an OrderPaymentTask on the main handler; the tracker is passed through as the task's
     * order callback.
     */
    static void postPayTask(
            final WeakReference<FragmentActivity> activityRef,
            final PayParams payParams,
            final OrderRecord orderInfo,
            final double price,
            final String productId,
            final String productName,
            final PayCallback payCallback,
            final CompositeTracker orderCallback
    ) {
        GameInitializerProvider.get().mainHandler.post(
                new OrderPaymentTask(
                        activityRef,
                        payParams,
                        orderInfo,
                        price,
                        productId,
                        productName,
                        orderCallback,
                        payCallback
                )
        );
    }

    /**
     * Starts one SDK payment on the main thread and receives the SDK's result callbacks, because
     * it passes itself as the request callback.
     */
    private static class OrderPaymentTask implements Runnable, RequestDataCallBack {
        private final WeakReference<FragmentActivity> activityRef;
        private final PayParams payParams;
        private final OrderRecord orderInfo;
        private final double amount;
        private final String productId;
        private final String productName;
        private final OrderTracker orderCallback;
        private final PayCallback payCallback;

        private OrderPaymentTask(
                final WeakReference<FragmentActivity> activityRef,
                final PayParams payParams,
                final OrderRecord orderInfo,
                final double amount,
                final String productId,
                final String productName,
                final OrderTracker orderCallback,
                final PayCallback payCallback
        ) {
            this.activityRef = activityRef;
            this.payParams = payParams;
            this.orderInfo = orderInfo;
            this.amount = amount;
            this.productId = productId;
            this.orderCallback = orderCallback;
            this.payCallback = payCallback;
            this.productName = productName;
        }

        @Override
        public void run() {
            // The network type is recorded on the order before anything else, so it is set even on
            // the failure path below.
            orderInfo.net = AsyncIO.currentNetType();
            final FragmentActivity activity = activityRef.get();
            // If the activity was collected or destroyed, no payment starts; the tracker and
            // failure callback run on the executor instead.
            if (activity == null || activity.isDestroyed()) {
                // 页面已不可用，按失败回调
                final GameInitializer gameInitializer =
                        GameInitializerProvider.get();
                final Executor executor = gameInitializer.executor;
                executor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (orderCallback != null) {
                                    orderCallback.onOrderStarted(orderInfo.orderId, productName, null);
                                }
                                // Trace: toErrorCode(9000) matches no case and is not below 100,
                                // so it stays 9000; payFail then sets paymentStatus to 0, not 1.
                                payFail(9000);
                            }
                        }
                );
                return;
            }
            final GameInitializer gameInitializer =
                    GameInitializerProvider.get();
            String appKey = gameInitializer.appKey;
            final AriesPayManager manager = AriesPayManager.getsInstance();
            // The game's app key is set on the manager just before each request.
            manager.setCustomApiKey(appKey);
            final String s = manager.startRequestPay(
                    activity,
                    APP_ID,
                    skuCode1,
                    skuCode2,
                    amount,
                    productId,
                    this
            );
            // The order id returned by the SDK is stored before the tracker hears of the order;
            // onPaying may overwrite it later.
            orderInfo.ariesOrderId = s;
            if (orderCallback != null) {
                orderCallback.onOrderStarted(orderInfo.orderId, productName, s);
            }
        }

        /**
         * Maps the SDK code, marks the order failed (1) unless the mapped code is 9000 (0), stamps
         * the callback time and reports the failure with that mapped code.
         */
        @Override
        public void payFail(int code) {
            int errorCode = PayCore.toErrorCode(code);
            boolean failedFlag = (errorCode != 9000);
            orderInfo.paymentStatus = failedFlag ? 1 : 0;
            orderInfo.errorCode = errorCode;
            orderInfo.ariesCallbackTime = System.currentTimeMillis();
            final OrderInfo info = PayCore.toOrderInfo(orderInfo);
            payCallback.payFailure(payParams, info, errorCode);
            if (orderCallback != null) {
                orderCallback.onOrderFinished(orderInfo.orderId, productName, orderInfo.ariesOrderId, false, errorCode);
            }
        }

        /**
         * Success sets paymentStatus to 2 and reports error code 0 to the tracker.
         */
        @Override
        public void sendSmsSuccess(OrderEntity orderEntity) {
            orderInfo.paymentStatus = 2;
            // 设置  AriesCallbackTime
            orderInfo.ariesCallbackTime = System.currentTimeMillis();
            final OrderInfo orderInfo1 = PayCore.toOrderInfo(orderInfo);
            payCallback.paySuccess(payParams, orderInfo1);
            if (orderCallback != null) {
                orderCallback.onOrderFinished(orderInfo.orderId, productName, orderInfo.ariesOrderId, true, 0);
            }
        }

        /**
         * Keeps the SDK order number on the record so later failure or success reports carry it.
         */
        @Override
        public void onPaying(OrderEntity orderEntity) {
            orderInfo.ariesOrderId = orderEntity.orderNum;
        }
    }

    /**
     * Copies the record's fields into the OrderInfo given to the caller's PayCallback.
     */
    private static OrderInfo toOrderInfo(OrderRecord orderRecord) {
        return new OrderInfo(
                orderRecord.orderId,
                orderRecord.productId,
                orderRecord.productName,
                orderRecord.productDesc,
                orderRecord.paymentAmount,
                orderRecord.paymentLevel,
                orderRecord.paymentMcc,
                orderRecord.paymentStatus,
                orderRecord.errorCode,
                orderRecord.extra
        );
    }

    /**
     * Entry point for callers on any thread: startPay always runs on the main handler, so its
     * queue and state handling run there.
     */
    public static void pay(
            final PayParams payParams,
            final PayCallback payCallback,
            final InitTracker initTracker
    ) {
        GameInitializerProvider.get().mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        PayCore.startPay(payParams, payCallback, initTracker);
                    }
                }
        );
    }

    /**
     * One queued request: the parameters and the callback to answer once init has a result.
     */
    private static class PendingPay {
        private final PayParams params;

        private final PayCallback callback;

        private PendingPay(
                final PayParams payParams,
                final PayCallback payCallback
        ) {
            params = payParams;
            callback = payCallback;
        }
    }

    /**
     * Reports an init result to one queued request; the OrderInfo is null because no order exists
     * at this stage.
     */
    private static class CallbackTask implements Runnable {
        private final PayParams params;

        private final PayCallback callback;

        private final int resultCode;

        private CallbackTask(PayParams params, PayCallback callback, int resultCode) {
            this.params = params;
            this.callback = callback;
            this.resultCode = resultCode;
        }

        @Override
        public void run() {
            if (isSuccessState(resultCode)) {
                callback.paySuccess(params, null);
            } else {
                callback.payFailure(params, null, toErrorCode(resultCode));
            }
        }
    }

    /**
     * Hands the same result code to every queued request, each in its own task on the executor.
     */
    private static void notifyPending(int resultCode) {
        // 状态已经稳定，逐个回调排队中的请求
        final GameInitializer gameInitializer =
                GameInitializerProvider.get();
        final Executor executor = gameInitializer.executor;
        // CopyOnWriteArrayList iterators walk a snapshot, so clearing the list right after still
        // leaves every taken entry to iterate.
        final Iterator<PendingPay> iterator = pendingPays.iterator();
        pendingPays.clear();
        while (iterator.hasNext()) {
            PendingPay item = iterator.next();
            executor.execute(
                    new CallbackTask(item.params, item.callback, resultCode)
            );
        }
    }

    /**
     * Maps SDK state codes to error codes. Examples: 1000 gives 2000, 101 gives 6001, 50 matches
     * no case and is below 100 so it gives 7002, and 200 is returned unchanged.
     */
    private static int toErrorCode(int state) {
        switch (state) {
            case STATE_SUCCESS:
                return 2000;
            case STATE_101:
                return 6001;
            case STATE_102:
                return 5004;
            case STATE_103:
                return 2001;
            case STATE_104:
                return 2002;
            case STATE_105:
                return 2003;
            case STATE_106:
                return 5003;
            case STATE_107:
                return 4003;
            case STATE_110:
                return 5002;
            case STATE_111:
                return 5001;
            case STATE_112:
                return 6002;
            case STATE_114:
                return 6003;
            case STATE_115:
                return 7001;
            case STATE_116:
                return 4002;
            case STATE_117:
                return 6004;
        }
        if (state < 100) {
            return 7002;
        }
        return state;
    }

    /**
     * Three SDK codes count as success, so 102 and 106 lead to paySuccess just like 1000.
     */
    private static boolean isSuccessState(int objectId) {
        return (
                objectId == STATE_SUCCESS
                        || objectId == STATE_102
                        || objectId == STATE_106
        );
    }
}
