/*
 * Runs the pay SDK for the game: it initializes the SDK, queues callers until that init ends,
 * starts payments on the main thread, and turns SDK codes into the pay codes the game sees.
 * whenReady and initialize share the static state counter and the pendingCallbacks list. An init
 * that ends with 1000, 102 or 106 lets every queued TaskCallback succeed through dispatch on the
 * initializer's executor. startPay waits on whenReady and then posts a StartPayTask. That task
 * fills a StartPayEntity, calls the SDK, and turns each SDK callback into an OrderRecord update
 * and a PayActionListener call. toOrderInfo, parseErrorCode and mapErrorCode convert records and
 * code strings for the other classes.
 */
package com.transsion.gamepay.core.proguard;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.fragment.app.FragmentActivity;

import com.transsion.gamecore.httprequest.HostEnv;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamepay.core.ErrorCodes;
import com.transsion.gamepay.core.PayInitializer;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.bean.SupportPayTypes;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.pay.paysdk.manager.PaySDKManager;
import com.transsion.pay.paysdk.manager.entity.CountryCurrencyData;
import com.transsion.pay.paysdk.manager.entity.OrderEntity;
import com.transsion.pay.paysdk.manager.entity.PriceEntity;
import com.transsion.pay.paysdk.manager.entity.StartPayEntity;
import com.transsion.pay.paysdk.manager.entity.SupportPayInfoEntity;
import com.transsion.pay.paysdk.manager.inter.InitResultCallBack;
import com.transsion.pay.paysdk.manager.inter.StartPayCallBack;
import com.transsion.pay.paysdk.manager.testmode.SMSTestUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class PayManager {

    public static final String TAG = "PayCore";

    public static final boolean DEBUG = false;
    public static final String ARIES_APP_ID = "YOUR_ARIES_APP_ID";
    public static final String TPAY_KEY = "YOUR_TPAY_KEY";
    public static final String SPAY_KEY = "YOUR_SPAY_KEY";
    public static final String DEFAULT_KEY = "YOUR_DEFAULT_KEY";

    public static final String TPAY_CHANNEL = "YOUR_TPAY_CHANNEL";
    public static final String SPAY_CHANNEL = "YOUR_SPAY_CHANNEL";
    public static final String DEFAULT_CHANNEL = "YOUR_DEFAULT_CHANNEL";

    /**
     * Written from the SDK's init result when it sends country data, and copied into each
     * PayStartInfo. Until then they stay null unless the setters are used.
     */
    public static String countryCode;
    public static String currency;

    public static final int STATE_IDLE = 0;
    // held while an initialization is running
    public static final int STATE_RUNNING = -1;

    /**
     * Stored in state after a successful init. mapErrorCode turns it into 2000.
     */
    public static final int CODE_SUCCESS = 1000;

    /**
     * SDK result codes. mapErrorCode matches them, and 102 and 106 also count as finished init in
     * isFinished.
     */
    public static final int CODE_101 = 101;
    public static final int CODE_102    = 102;
    public static final int CODE_103    = 103;
    public static final int CODE_104    = 104;
    public static final int CODE_105    = 105;
    public static final int CODE_106    = 106;
    public static final int CODE_107    = 107;
    public static final int CODE_110    = 110;

    public static final int CODE_111    = 111;
    public static final int CODE_112    = 112;
    public static final int CODE_114    = 114;
    public static final int CODE_115    = 115;
    public static final int CODE_116    = 116;
    public static final int CODE_117    = 117;

    /**
     * parseErrorCode treats this code string as having no code and returns null for it.
     */
    public static final String CODE_NO_CHANNEL = "0000";

    public static final int CODE_104002 = 104002;
    public static final int CODE_104003 = 104003;
    public static final int CODE_104004 = 104004;
    public static final int CODE_104006 = 104006;
    public static final int CODE_104008 = 104008;
    public static final int CODE_203404 = 203404;

    /**
     * Holds STATE_IDLE before the first init and STATE_RUNNING during one. Afterwards it holds the
     * last code the SDK reported.
     */
    public static final AtomicInteger state = new AtomicInteger(STATE_IDLE);
    /**
     * Callbacks waiting for an init to end. dispatch removes each one as it schedules it, so a
     * later dispatch does not run it again.
     */
    public static final CopyOnWriteArrayList<TaskCallback> pendingCallbacks = new CopyOnWriteArrayList<>();

    /**
     * True only while state holds 1000, 102 or 106. Idle, running and every other failure code
     * give false.
     */
    public static boolean isReady() {
        return isFinished(state.get());
    }

    /**
     * When init is already done the callback runs at once on the calling thread. Otherwise init is
     * started or joined on the main thread, and the callback runs later on the executor through
     * dispatch.
     */
    public static void whenReady(final TaskCallback callback) {
        if (isReady()) {
            callback.onSuccess();
            return;
        }

        // initialize touches the SDK and is marked @MainThread, so a call from another thread is
        // posted to the initializer's mainHandler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            initialize(callback);
        } else {
            final PayInitializer initializer = ExecutorHolder.getInitializer();
            initializer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initialize(callback);
                }
            });
        }
    }

    @MainThread
    public static void initialize(final TaskCallback callback) {
        // Queued before the state checks, so a caller that returns early below still waits for the
        // dispatch of the init already in progress.
        pendingCallbacks.add(callback);
        // Only the caller that moves state from IDLE to RUNNING starts the SDK init. Every other
        // caller falls through to the checks below.
        if (!state.compareAndSet(STATE_IDLE, STATE_RUNNING)) {
            final int current = state.get();
            if (current == STATE_RUNNING) {
                return;
            }

            // A finished code needs no new init. dispatch releases the whole queue, this callback
            // included, with the stored code.
            if (isFinished(current)) {
                dispatch(current);
                return;
            }

            // Any other stored value is a failure that is not final, for example 103. Init is
            // retried only if this call is the one that moves state from that code to RUNNING.
            if (!state.compareAndSet(current, STATE_RUNNING)) {
                return;
            }
        }

        final InitReporter reporter = TrackerHelper.getTracker(InitReporter.class);
        reporter.reportAriesInitStart();

        PayInitializer initializer = ExecutorHolder.getInitializer();
        final Application application = initializer.application;

        // Only debuggable builds touch the SMS test mode. It is switched on when either test
        // MCC/MNC value is non-blank after trimming, and each non-blank value is passed on
        // trimmed.
        if (initializer.debuggable) {
            // 初始化测试模块
            int length1 = initializer.testMccMnc == null ? 0 : initializer.testMccMnc.trim().length();
            int length2 = initializer.testMccMnc2 == null ? 0 : initializer.testMccMnc2.trim().length();
            SMSTestUtil.setTestMode(length1 > 0 || length2 > 0);
            if (length1 > 0) {
                SMSTestUtil.setTestMCCMNC(initializer.testMccMnc.trim());
            }
            if (length2 > 0) {
                SMSTestUtil.setTestMCCMNC2(initializer.testMccMnc2.trim());
            }
        }

        // The host picks the key and channel pair. Each of the two known hosts has its own pair,
        // and any other host gets the default pair.
        String domain = HostEnv.getHost();

        final String key;
        final String channel;
        if (domain.equals("https://tpay-api.paygate.example")) {
            key = TPAY_KEY;
            channel = TPAY_CHANNEL;
        } else if (domain.equals("https://spay-api.paygate.example")) {
            key = SPAY_KEY;
            channel = SPAY_CHANNEL;
        } else {
            key = DEFAULT_KEY;
            channel = DEFAULT_CHANNEL;
        }

        // Both SDK callbacks store their code in state before they dispatch. A later initialize
        // call therefore sees the stored code instead of RUNNING.
        PaySDKManager.getsInstance().initAriesPay(application, ARIES_APP_ID, key, channel, new InitResultCallBack() {
            @Override
            public void onSuccess(List<SupportPayInfoEntity> list , boolean isSubscribed,  CountryCurrencyData countryCurrencyData) {
                // Country and currency are overwritten only when the SDK sends them. A null object
                // keeps the earlier values.
                if (countryCurrencyData != null) {
                    countryCode = countryCurrencyData.countryCode;
                    currency = countryCurrencyData.currency;
                }

                getState().set(CODE_SUCCESS);
                doActions(CODE_SUCCESS);
                reporter.reportAriesInitResult(true, ErrorCodes.ERROR_INIT_SUCCESS);
            }

            @Override
            public void onFail(int errorCode) {
                getState().set(errorCode);
                doActions(errorCode);
                // The reported result is isFinalCode, so a final code that arrives through onFail
                // is reported as true. For example, 106 is reported as true with pay code 5003.
                reporter.reportAriesInitResult(isFinalCode(errorCode), toPayCode(errorCode));
            }
        });
    }

    // Builds debug lines for the supported pay info; the lines are not output
    public static void logSupportInfo(List<SupportPayInfoEntity> supportPayInfoEntities) {
        if (supportPayInfoEntities != null && !supportPayInfoEntities.isEmpty()) {
            for (SupportPayInfoEntity entity : supportPayInfoEntities) {
                String mccLine = "testOfGetSupportPayInfo()-> mcc = " + entity.mcc;
                String mncLine = "testOfGetSupportPayInfo()-> mnc = " + entity.mnc;

                List<PriceEntity> priceEntities = entity.priceEntities;
                if (priceEntities != null && !priceEntities.isEmpty()) {
                    for (PriceEntity pri : priceEntities) {
                        String priceLine = "testOfGetSupportPayInfo()-> price = " + pri.price;
                    }
                }

            }
        }
    }

    /**
     * May be called from any thread. Off the main thread it re-posts itself with the same
     * arguments and returns, so everything below runs on the main thread.
     */
    public static void startPay(final WeakReference<FragmentActivity> activityRef,
                         final SupportPayTypes payTypes,
                         final String netPaySp,
                         final PayParams payParams,
                         final OrderRecord orderRecord,
                         final double amount,
                         final String orderNum,
                         final String extraParams,
                         final PayActionListener payCallback,
                         final PayCallbackHub listener) {

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            ExecutorHolder.getInitializer().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPay(activityRef, payTypes, netPaySp, payParams, orderRecord, amount, orderNum, extraParams, payCallback, listener);
                }
            });
            return;
        }

        // The pay type is computed only when the record has no supplementId; otherwise 0 is used.
        // Example: supportVas 1 and supportOnline 1 give 2, and preferencePayType 1 then turns
        // that into 1.
        int payType = 0;
        if (TextUtils.isEmpty(orderRecord.supplementId)) {
            payType = PayManager.payTypeOf(payTypes);
            payType = adjustPayType(payType, payParams);
        }
        final int payMode = payType;

        // The task is built only after init ends, so it reads the country and currency that init
        // stored. A failed init closes the pay through onPayClosed with a null record.
        whenReady(new TaskCallback() {
            @Override
            public void onSuccess() {
                StartPayTask task = new StartPayTask(activityRef, payParams, orderRecord, new PayStartInfo(payMode, PayManager.getCountryCode(),
                        amount, PayManager.getCurrency(), netPaySp), orderNum, extraParams, listener,
                        payCallback
                );
                // onSuccess can run on the executor through PendingCallback, so the task is posted
                // back to the main handler before it calls the SDK.
                ExecutorHolder.getInitializer().mainHandler.post(task);
            }

            @Override
            public void onError(int errorCode) {
                payCallback.onPayClosed(payParams, null);
            }
        });

    }

    /**
     * Only the combined type 2 is changed: preference 1 turns it into 1 and preference 2 turns it
     * into 0. Types 0 and 1, a null preference and any other preference value pass through
     * unchanged.
     */
    public static int adjustPayType(int payType, PayParams params) {
        if (params != null && params.preferencePayType != null) {
            if (params.preferencePayType == 1) {
                if (payType == 2) {
                    payType = 1;
                }
            } else if (params.preferencePayType == 2) {
                if (payType == 2) {
                    payType = 0;
                }
            }
        }
        return payType;
    }

    /**
     * A flag counts as supported only when it equals 1. Both flags give 2 and VAS alone gives 1.
     * Online alone, or neither flag, gives 0.
     */
    public static int payTypeOf(SupportPayTypes payTypes) {
        boolean supportVas = payTypes.supportVas == 1;
        boolean supportOnline = payTypes.supportOnline == 1;
        int payType = 0;
        if (supportVas && supportOnline) {
            payType = 2;
        } else if (supportVas) {
            payType = 1;
        }
        return payType;
    }

    /**
     * The record's errorCode goes through parseErrorCode, so OrderInfo holds the mapped pay code,
     * or null for an empty, "0000" or non-numeric code.
     */
    public static OrderInfo toOrderInfo(OrderRecord orderRecord) {
        if (orderRecord == null) {
            return null;
        }
        // payment types 2 and 1 swap places in OrderInfo
        Integer payMode = null;
        // A null paymentType, or any value other than 1 or 2, leaves payMode null.
        if (orderRecord.paymentType != null) {
            if (orderRecord.paymentType == 2) {
                payMode = 1;
            } else if (orderRecord.paymentType == 1) {
                payMode = 2;
            }
        }
        return new OrderInfo(orderRecord.orderId, orderRecord.supplementId, orderRecord.cpOrderId, orderRecord.productId, orderRecord.cpProductId,
                orderRecord.productName, orderRecord.productDesc, payMode, orderRecord.paymentChannel,
                orderRecord.paymentAmount, orderRecord.paymentLevel, orderRecord.paymentMcc, orderRecord.paymentStatus,
                parseErrorCode(orderRecord.errorCode), orderRecord.extra);
    }

    /**
     * One payment attempt. run() starts the SDK pay, and this object then receives the SDK's
     * StartPayCallBack events. Each event is written into orderBean, the OrderRecord the caller
     * passed in, and then forwarded to payCallback; failure and success also go to listener.
     */
    public static class StartPayTask implements Runnable, StartPayCallBack {

        public final WeakReference<FragmentActivity> activityRef;
        public final PayParams payParams;
        public final String extra;
        public final OrderRecord orderBean;
        public final PayStartInfo payInfo;
        public final String orderNum;
        public final PayStatusCallback listener;
        public final PayActionListener payCallback;

        public StartPayTask(final WeakReference<FragmentActivity> activityRef,
                             final PayParams payParams,
                             final OrderRecord orderBean,
                             final PayStartInfo payInfo,
                             final String orderNum,
                             final String extra,
                             final PayStatusCallback listener,
                             final PayActionListener payCallback) {
            this.activityRef = activityRef;
            this.payParams = payParams;
            this.payInfo = payInfo;
            this.orderNum = orderNum;
            this.listener = listener;
            this.payCallback = payCallback;
            this.extra = extra;
            this.orderBean = orderBean;
        }

        @Override
        public void run() {
            // The network name is recorded before the activity check, so a record failed through
            // markFailed carries it too.
            orderBean.net = NetStateSync.getNetGeneralName();
            final FragmentActivity activity = activityRef.get();
            // A gone or destroyed activity fails the order with status 0 and error "9000" on the
            // executor instead of calling the SDK.
            if (activity == null || activity.isDestroyed()) {
                ExecutorHolder.getInitializer().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PayManager.StartPayTask.this.markFailed();
                    }
                });
                return;
            }

            StartPayEntity payEntity = new StartPayEntity();

            payEntity.amount = PayStartInfo.getAmount(payInfo);
            // A non-empty customizeOrderId is appended after a dash, so orderNum "A1" with "c9"
            // becomes "A1-c9".
            String orderNumber = orderNum;
            if (!TextUtils.isEmpty(payParams.customizeOrderId)) {
                orderNumber = orderNumber + "-" + payParams.customizeOrderId;
            }
            payEntity.orderNum = orderNumber;
            payEntity.countryCode = PayStartInfo.getCountryCode(payInfo);
            payEntity.currency = PayStartInfo.getCurrency(payInfo);
            payEntity.payMode = PayStartInfo.getPayMode(payInfo);
            payEntity.netPaySp = PayStartInfo.getNetPaySp(payInfo);

            PaySDKManager payManager = PaySDKManager.getsInstance();
            // The app key is set on the shared SDK instance before each start.
            payManager.setCustomApiKey(ExecutorHolder.getInitializer().appKey);
            // payCallback hears about the order before the SDK call. listener.onPayEnd runs as
            // soon as startPay returns, whichever SDK callbacks have fired by then.
            payCallback.onPayCompleted(payParams, orderBean);
            payManager.startPay(activity, payEntity, this);

            if (listener != null) {
                listener.onPayEnd(orderBean, extra);
            }
        }

        private void markFailed() {
            // The failed record is passed to payCallback through onBeforePay.
            orderBean.paymentStatus = 0;
            orderBean.errorCode = 9000 + "";
            payCallback.onBeforePay(payParams, orderBean);
        }

        /**
         * Status 3 marks the order as in progress. The SDK mode is converted by toPayMode, and the
         * callback time is stamped.
         */
        @Override
        public void onPaying(OrderEntity orderEntity) {
            orderBean.paymentType = toPayMode(orderEntity);
            orderBean.paymentStatus = 3;
            orderBean.ariesCallbackTime = System.currentTimeMillis();
            payCallback.onPayStarted(payParams, orderBean);
        }


        @Override
        public void onPayFail(int code, OrderEntity orderEntity) {
            // Entity fields are copied only when the SDK passes an entity. The SDK code is mapped,
            // so 104 is stored as "2002" and 2002 is also passed to listener. Status 1 marks the
            // failure.
            if (orderEntity != null) {
                orderBean.ariesOrderId = orderEntity.orderNum;
                orderBean.paymentType = toPayMode(orderEntity);
                orderBean.paymentChannel = orderEntity.netPaySp;
            }
            int payCode = PayManager.toPayCode(code);
            orderBean.paymentStatus = 1;
            orderBean.errorCode = payCode + "";
            orderBean.ariesCallbackTime = System.currentTimeMillis();

            payCallback.onPayClosed(payParams, orderBean);

            if (listener != null) {
                listener.onPayResult(orderBean, extra, false, payCode);
            }
        }

        @Override
        public void onOrderCreated(OrderEntity orderEntity) {
            // Stores the SDK's order number once the SDK reports the order as created, and
            // forwards the record through onPayFailed.
            orderBean.ariesOrderId = orderEntity.orderNum;
            payCallback.onPayFailed(payParams, orderBean);
        }

        @Override
        public void onPaySuccess(OrderEntity orderEntity) {
            // Status 2 marks success. The channel and the converted mode come from the entity, and
            // listener gets code 0.
            orderBean.ariesOrderId = orderEntity.orderNum;
            orderBean.paymentType = toPayMode(orderEntity);
            orderBean.paymentStatus = 2;
            orderBean.ariesCallbackTime = System.currentTimeMillis();
            orderBean.paymentChannel = orderEntity.netPaySp;
            payCallback.onPayRetry(payParams, orderBean);
            if (listener != null) {
                listener.onPayResult(orderBean, extra, true, 0);
            }
        }

        /**
         * SDK mode 1 becomes 2 and 0 becomes 1, the numbering that toOrderInfo swaps back. Any
         * other value gives null.
         */
        public static Integer toPayMode(OrderEntity orderEntity) {
            if (orderEntity.payMode == 1) {
                return 2;
            } else if (orderEntity.payMode == 0) {
                return 1;
            }
            return null;
        }
    }

    /**
     * Holds the values that run() copies into StartPayEntity. The static getters just read its
     * fields.
     */
    public static class PayStartInfo {

        public final int payMode;
        public final String countryCode;
        public final double amount;
        public final String currency;
        public final String netPaySp;

        public PayStartInfo(int payMode, String countryCode, double amount, String currency, String netPaySp) {
            this.payMode = payMode;
            this.countryCode = countryCode;
            this.amount = amount;
            this.currency = currency;
            this.netPaySp = netPaySp;
        }

        public static double getAmount(PayStartInfo info) {
            return info.amount;
        }

        public static String getCountryCode(PayStartInfo info) {
            return info.countryCode;
        }

        public static String getCurrency(PayStartInfo info) {
            return info.currency;
        }

        public static int getPayMode(PayStartInfo info) {
            return info.payMode;
        }

        public static String getNetPaySp(PayStartInfo info) {
            return info.netPaySp;
        }
    }

    public static void dispatch(int payCode) {
        final PayInitializer initializer = ExecutorHolder.getInitializer();
        Executor executor = initializer.executor;

        // CopyOnWriteArrayList iterates over a snapshot. Callbacks added during the loop wait for
        // the next dispatch, and each visited callback is removed and run on the executor with the
        // same code.
        for (TaskCallback callback : pendingCallbacks) {
            pendingCallbacks.remove(callback);
            executor.execute(new PendingCallback(callback, payCode));
        }
    }

    public static class PendingCallback implements Runnable {

        public final TaskCallback callback;
        public final int code;

        public PendingCallback(TaskCallback callback, int code) {
            this.callback = callback;
            this.code = code;
        }

        @Override
        public void run() {
            // A final code calls onSuccess. Any other code is mapped first, so 103 gives
            // onError(2001).
            if (isFinalCode(code)) {
                callback.onSuccess();
            } else {
                callback.onError(PayManager.toPayCode(code));
            }
        }
    }

    public static boolean isFinalCode(int code) {
        return isFinished(code);
    }

    /**
     * Only 1000, 102 and 106 end init for good. Every other value, including STATE_IDLE and
     * STATE_RUNNING, lets initialize start another attempt or join the running one.
     */
    public static boolean isFinished(int code) {
        return code == CODE_SUCCESS || code == CODE_102 || code == CODE_106;
    }

    /**
     * Maps a numeric Aries code string to the pay code; empty, "0000" or non-numeric input gives null.
     * @param errorCode
     * @return
     */
    public static Integer parseErrorCode(String errorCode) {
        Integer ariesCode;
        if (TextUtils.isEmpty(errorCode) || CODE_NO_CHANNEL.equals(errorCode)) {
            ariesCode = null;
        } else {
            ariesCode = parseInteger(errorCode);
            if (ariesCode == null) {
                ariesCode = null;
            } else {
                ariesCode = mapErrorCode(ariesCode);
            }
        }
        return ariesCode;
    }

    /**
     * Known SDK codes map to fixed pay codes, and some share one, such as 101 and 104006 both
     * giving 6001. Unknown codes below 100, negatives included, become 7002, and other unknown
     * codes pass through unchanged: 42 gives 7002 and 250 gives 250.
     */
    public static int mapErrorCode(int ariesCode) {
        int payCode;
        switch (ariesCode) {
            case CODE_103:
                payCode = 2001;
                break;
            case CODE_104:
                payCode = 2002;
                break;
            case CODE_105:
                payCode = 2003;
                break;
            case CODE_SUCCESS:
                payCode = 2000;
                break;
            case CODE_101:
            case CODE_104006:
                payCode = 6001;
                break;
            case CODE_104003:
            case CODE_203404:
            case CODE_112:
                payCode = 6002;
                break;
            case CODE_117:
                payCode = 6004;
                break;
            case CODE_115:
                payCode = 7001;
                break;
            case CODE_111:
                payCode = 5001;
                break;
            case CODE_110:
                payCode = 5002;
                break;
            case CODE_106:
                payCode = 5003;
                break;
            case CODE_107:
                payCode = 4003;
                break;
            case CODE_102:
                payCode = 5004;
                break;
            case CODE_104008:
                payCode = 5005;
                break;
            case CODE_104004:
                payCode = 4004;
                break;
            case CODE_104002:
                payCode = 6007;
                break;
            case CODE_114:
                payCode = 6003;
                break;
            case CODE_116:
                payCode = 4002;
                break;
            default:
                payCode = ariesCode < 100 ? 7002 : ariesCode;
                break;
        }
        return payCode;
    }

    /**
     * Returns null for empty input and for anything Integer.parseInt rejects, such as "12a" or a
     * number outside the int range.
     */
    public static Integer parseInteger(String value) {
        Integer integer = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                integer = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }
        return integer;
    }

    /**
     * Returns its argument, so a caller can assign and use the value in one expression.
     */
    public static String setCountryCode(String countryCode) {
        PayManager.countryCode = countryCode;
        return countryCode;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static String getCurrency() {
        return currency;
    }

    public static String setCurrency(String currency) {
        PayManager.currency = currency;
        return currency;
    }

    public static AtomicInteger getState() {
        return state;
    }

    /**
     * Code paths other than init can release queued callbacks through this method with a code of
     * their choice.
     */
    public static void doActions(int code) {
        dispatch(code);
    }

    public static int toPayCode(int code) {
        return mapErrorCode(code);
    }
}
