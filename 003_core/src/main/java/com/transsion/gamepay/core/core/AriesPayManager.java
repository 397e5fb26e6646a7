/*
 * Wraps the PaySDKManager payment SDK for the pay core. It starts the SDK once, on the main
 * thread, and holds callers in a queue until the result arrives. It then starts payments and turns
 * the SDK's payment callbacks into updates on an OrderRecord plus calls to PaymentOperations.
 * initState is shared by every thread: 0 means idle, -1 means initializing, and any other value is
 * the last result code the SDK reported, where 1000, 102 and 106 all count as ready. startPayFlow
 * picks a pay mode, waits on runWhenReady and then runs a StartPayTask on the work executor. That
 * task calls startPay and also receives the SDK callbacks, forwarding each one on the work
 * executor. Raw SDK codes pass through mapErrorCodeValue before they reach records, reports or
 * callers.
 */
package com.transsion.gamepay.core.core;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.transsion.core.CoreUtil;
import com.transsion.game.datastore.util.MD5Utils;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.httprequest.HostEnv;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamepay.core.PayInitializer;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.PayProgressActivity;
import com.transsion.gamepay.core.PayRuntime;
import com.transsion.gamepay.core.R;
import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.bean.SupportPayTypes;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.gamepay.core.proguard.PaymentReporter;
import com.transsion.gamepay.core.proguard.PayOrderReporter;
import com.transsion.gamepay.core.proguard.SdkInitReporter;
import com.transsion.gamepay.core.view.PayAlertDialogBuilder;
import com.transsion.pay.paysdk.manager.PaySDKManager;
import com.transsion.pay.paysdk.manager.entity.CountryCurrencyData;
import com.transsion.pay.paysdk.manager.entity.OrderEntity;
import com.transsion.pay.paysdk.manager.entity.PriceEntity;
import com.transsion.pay.paysdk.manager.entity.StartPayEntity;
import com.transsion.pay.paysdk.manager.entity.SupportPayInfoEntity;
import com.transsion.pay.paysdk.manager.inter.InitResultCallBack;
import com.transsion.pay.paysdk.manager.inter.StartPayCallBack;
import com.transsion.pay.paysdk.manager.testmode.SMSTestUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 这里主要是对Aries的调用封装
 */
public class AriesPayManager {

    /**
     * App id passed to every initAriesPay call, whatever the host.
     */
    private static final String ARIES_APP_ID = "<ARIES_APP_ID>";

    /**
     * The product and channel ids are picked as a pair by an exact match of HostEnv.getHost()
     * against TPAY_HOST or SPAY_HOST; any other host string gets the DEFAULT pair.
     */
    private static final String TPAY_PRODUCT_ID = "<TPAY_PRODUCT_ID>";
    private static final String SPAY_PRODUCT_ID = "<SPAY_PRODUCT_ID>";
    private static final String DEFAULT_PRODUCT_ID = "<DEFAULT_PRODUCT_ID>";

    private static final String TPAY_CHANNEL_ID = "<TPAY_CHANNEL_ID>";
    private static final String SPAY_CHANNEL_ID = "<SPAY_CHANNEL_ID>";
    private static final String DEFAULT_CHANNEL_ID = "<DEFAULT_CHANNEL_ID>";

    private static final String TPAY_HOST = "https://pay-api-a.example";
    private static final String SPAY_HOST = "https://pay-api-b.example";

    /**
     * Sentinel states for initState. Both lie outside the SDK result codes used here (1000 and the
     * positive error codes), so a stored value can always be told apart from a finished result.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZING = -1;

    /**
     * Raw SDK result codes. isReadyState treats CODE_SUCCESS, 102 and 106 as an initialized SDK,
     * and mapErrorCodeValue gives each code the value that is stored in records and reported
     * outward.
     */
    private static final int CODE_SUCCESS = 1000;
    private static final int ARIES_ERR_101 = 101;
    private static final int ARIES_ERR_102 = 102;
    private static final int ARIES_ERR_103 = 103;
    private static final int ARIES_ERR_104 = 104;
    private static final int ARIES_ERR_105 = 105;
    private static final int ARIES_ERR_106 = 106;
    private static final int ARIES_ERR_107 = 107;
    private static final int ARIES_ERR_110 = 110;
    private static final int ARIES_ERR_111 = 111;
    private static final int ARIES_ERR_112 = 112;
    private static final int ARIES_ERR_114 = 114;
    private static final int ARIES_ERR_115 = 115;
    private static final int ARIES_ERR_116 = 116;
    private static final int ARIES_ERR_117 = 117;
    /**
     * Stored error string that toErrorCode treats like an empty string, returning null for it.
     */
    private static final String NO_ERROR_CODE = "0000";

    private static final int ARIES_ERR_104002 = 104002;
    /**
     * Public so other classes can compare against these raw codes. Both map to 6002 in
     * mapErrorCodeValue.
     */
    public static final int ARIES_ERR_104003 = 104003;
    private static final int ARIES_ERR_104004 = 104004;

    private static final int ARIES_ERR_104006 = 104006;

    private static final int ARIES_ERR_104008 = 104008;

    public static final int ARIES_ERR_203404 = 203404;

    private static final String LOG_TAG = "PayCore";
    private static final boolean DEBUG_LOG = false;

    /**
     * Read and written from the main thread, the SDK callback and the work executor. compareAndSet
     * on it lets only one caller move it into STATE_INITIALIZING, so at most one init call is in
     * flight.
     */
    private static final AtomicInteger initState = new AtomicInteger(STATE_IDLE);
    /**
     * Callers waiting for init. Being copy-on-write, notifyPendingCallbacks can iterate and remove
     * entries while another thread adds new ones.
     */
    private static final CopyOnWriteArrayList<CompletionCallback> pendingCallbacks =
            new CopyOnWriteArrayList<>();

    /**
     * Copied from the SDK's CountryCurrencyData on init success. They stay null until then, and
     * keep their previous values if the data arrives null. countryCode and currency are read when
     * PayMethodInfo is built.
     */
    private static String countryCode;
    private static String mcc;
    private static String currency;

    public static String getCountryCode() {
        return countryCode;
    }

    public static String getCurrency() {
        return currency;
    }

    /**
     * True for codes 102 and 106 as well as success, so a retry is not started in those cases.
     */
    private static boolean isReady() {
        return isReadyState(initState.get());
    }

    /**
     * If the SDK is already ready, runs onComplete at once on the caller's thread. Otherwise the
     * callback is queued, and later runs on the work executor with onComplete or with
     * onCompleteWithCode carrying the mapped code. Init always starts from the main thread, so
     * calls from other threads are posted there.
     */
    public static void runWhenReady(CompletionCallback completionCallback) {
        if (isReady()) {
            completionCallback.onComplete();
            return;
        }

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            initAriesOnMainThread(completionCallback);
        } else {
            final PayInitializer runtime = PayRuntime.get();
            final Handler mainHandler = runtime.mainHandler;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initAriesOnMainThread(completionCallback);
                }
            });
        }
    }

    /**
     * The callback is queued before the state is checked. Whichever path this call takes, the
     * callback stays in the queue until a notifyPendingCallbacks call sends it on.
     */
    @MainThread
    private static void initAriesOnMainThread(CompletionCallback completionCallback) {
        pendingCallbacks.add(completionCallback);

        // From idle the state moves to initializing and init proceeds. If init is already running,
        // the queued callback waits for that run. If the state is ready, the queue is flushed now.
        // Any other stored code is a failed earlier attempt, and a second compareAndSet claims the
        // retry so only one caller restarts init.
        if (!initState.compareAndSet(STATE_IDLE, STATE_INITIALIZING)) {
            final int currentState = initState.get();
            if (currentState == STATE_INITIALIZING) {
                return;
            }
            if (isReadyState(currentState)) {
                // This flush also delivers the callback added just above.
                notifyPendingCallbacks(currentState);
                return;
            }
            // 上次初始化失败， 重新初始化
            if (!initState.compareAndSet(currentState, STATE_INITIALIZING)) {
                return;
            }
        }

        final SdkInitReporter sdkInitReporter = TrackerHelper.getTracker(SdkInitReporter.class);
        sdkInitReporter.reportSdkInitAries();

        final PayInitializer runtime = PayRuntime.get();
        final Application application = runtime.application;

        // In debug mode, SMS test mode is on when either test MCC/MNC string is non-blank after
        // trimming, and null counts as length 0. Example: " 12345 " trims to length 5, so test
        // mode turns on and "12345" is set; two nulls turn it off.
        if (runtime.debugMode) {
            final int subMcc;
            if (runtime.testMccMnc == null) {
                subMcc = 0;
            } else {
                subMcc = runtime.testMccMnc.trim().length();
            }

            final int subMnc;
            if (runtime.testMccMnc2 == null) {
                subMnc = 0;
            } else {
                subMnc = runtime.testMccMnc2.trim().length();
            }

            final boolean isTestMcc = subMcc > 0 || subMnc > 0;

            SMSTestUtil.setTestMode(isTestMcc);
            if (subMcc > 0) {
                SMSTestUtil.setTestMCCMNC(runtime.testMccMnc.trim());
            }
            if (subMnc > 0) {
                SMSTestUtil.setTestMCCMNC2(runtime.testMccMnc2.trim());
            }
        }

        final String customApiKey = GameCoreInitializer.get().appKey;
        final String ariesProductId;
        final String ariesChannelId;
        // The match is exact string equality, so any variation of a known host, such as an added
        // path, gets the default ids.
        final String host = HostEnv.getHost();
        if (host.equals(TPAY_HOST)) {
            ariesProductId = TPAY_PRODUCT_ID;
            ariesChannelId = TPAY_CHANNEL_ID;
        } else if (host.equals(SPAY_HOST)) {
            ariesProductId = SPAY_PRODUCT_ID;
            ariesChannelId = SPAY_CHANNEL_ID;
        } else {
            ariesProductId = DEFAULT_PRODUCT_ID;
            ariesChannelId = DEFAULT_CHANNEL_ID;
        }
        log("aries init start.");
        final PaySDKManager paySDKManager = PaySDKManager.getsInstance();
        paySDKManager.setCustomApiKey(customApiKey);
        // The callback below writes the country fields and initState, then releases the queued
        // callers; it runs on whatever thread the SDK uses.
        paySDKManager.initAriesPay(application, ARIES_APP_ID, ariesProductId,
                ariesChannelId, new InitResultCallBack() {
                    @Override
                    public void onSuccess(List<SupportPayInfoEntity> list, boolean isSubscribed,
                            CountryCurrencyData countryCurrencyData) {
                        // A null CountryCurrencyData still counts as success and leaves the old
                        // country values in place.
                        if (countryCurrencyData != null) {
                            countryCode = countryCurrencyData.countryCode;
                            mcc = countryCurrencyData.mcc;
                            currency = countryCurrencyData.currency;
                        }

                        // The state is set before the queue is flushed, so a runWhenReady call
                        // arriving in the meantime sees ready and runs directly rather than
                        // queuing behind a finished init.
                        initState.set(CODE_SUCCESS);
                        notifyPendingCallbacks(CODE_SUCCESS);

                        log("aries init success.");
                        sdkInitReporter
                                .reportSdkInitResult(isReadyState(CODE_SUCCESS),
                                        mapErrorCodeValue(CODE_SUCCESS));
                    }

                    @Override
                    public void onFail(int code) {
                        // The raw failure code is stored. If it is 102 or 106, waiters still get
                        // onComplete; any other code gives them onCompleteWithCode with the mapped
                        // value, and the next runWhenReady restarts init.
                        initState.set(code);
                        notifyPendingCallbacks(code);

                        log("aries init failed.");
                        sdkInitReporter.reportSdkInitResult(isReadyState(code), mapErrorCodeValue(code));
                    }
                });
    }

    private static void logSupportPayInfo(List<SupportPayInfoEntity> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            Log.d(LOG_TAG, "testOfGetSupportPayInfo()-> empty of support pay info");
            return;
        }

        for (SupportPayInfoEntity payInfoEntity : dataList) {
            final String mcc = payInfoEntity.mcc;
            final String mnc = payInfoEntity.mnc;
            Log.d(LOG_TAG, "testOfGetSupportPayInfo()-> mcc = " + mcc);
            Log.d(LOG_TAG, "testOfGetSupportPayInfo()-> mnc = " + mnc);

            final List<PriceEntity> priceList = payInfoEntity.priceEntities;
            if (priceList == null || priceList.isEmpty()) {
                continue;
            }

            for (PriceEntity priceEntity : priceList) {
                final double price = priceEntity.price;
                Log.d(LOG_TAG, "testOfGetSupportPayInfo()-> price = " + price);
            }
        }
    }

    /**
     * Re-posts itself to the main thread when called from elsewhere, because runWhenReady and the
     * init it may start are driven from there. If init fails, the flow ends in callback.onFail
     * with a null order record.
     */
    static void startPayFlow(final SupportPayTypes supportPayTypes,
            final String netPaySp, final PayParams payParams,
            final OrderRecord bean,
            final double amount, final String orderNum,
            final String payId,
            final PaymentOperations callback,
            final PayOrderReporter reporter) {

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            final PayInitializer runtime = PayRuntime.get();
            final Handler mainHandler = runtime.mainHandler;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPayFlow(supportPayTypes, netPaySp, payParams, bean, amount, orderNum, payId, callback,
                            reporter);
                }
            });
            return;
        }

        // A record with a supplementId is a reorder. It uses mode 0 when supportOnline is 1,
        // otherwise mode 1, and ignores the caller's preference. New orders combine the support
        // flags with preferencePayType.
        final boolean iAmReorder = !TextUtils.isEmpty(bean.supplementId);
        final int payType;
        if (iAmReorder) {
            if (supportPayTypes.supportOnline == 1) {
                payType = 0;
            } else {
                payType = 1;
            }
        } else {
            final int supportedType = getSupportedPayMode(supportPayTypes);
            payType = resolvePayType(supportedType, payParams);
        }

        // onComplete runs after init has filled countryCode and currency, so PayMethodInfo
        // captures those values as they are at that point.
        runWhenReady(new CompletionCallback() {
            @Override
            public void onComplete() {
                final StartPayTask task = new StartPayTask(payParams, bean,
                        new PayMethodInfo(payType, countryCode, amount, currency, netPaySp),
                        orderNum, payId, reporter, callback);
                final PayInitializer runtime = PayRuntime.get();
                runtime.workExecutor.execute(task);
            }

            @Override
            public void onCompleteWithCode(int code) {
                callback.onFail(payParams, null);
            }
        });
    }

    /**
     * Built once per payment. run() starts the SDK payment, and the same object is passed as the
     * SDK's StartPayCallBack. run() and every callback write fields of orderBean, so that record
     * is shared mutable state for the life of the payment. Each callback hands off to flowHandler
     * on the work executor.
     */
    private static class StartPayTask implements Runnable, StartPayCallBack {
        private final PayParams payParams;
        private final PayMethodInfo payInfo;
        private final OrderRecord orderBean;
        private final String orderNum;
        private final PaymentReporter resultCallback;
        private final PaymentOperations flowHandler;
        private final String extraArg;

        /**
         * Only assigned on the test-env path of run(). onPaySuccess dismisses it, and its dismiss
         * listener sets it back to null.
         */
        private AlertDialog promptDialog;

        private StartPayTask(PayParams payParams, OrderRecord orderBean, PayMethodInfo payInfo,
                String orderNum,
                String extraArg,
                PaymentReporter resultCallback,
                PaymentOperations flowHandler) {
            this.payParams = payParams;
            this.payInfo = payInfo;
            this.orderNum = orderNum;
            this.resultCallback = resultCallback;
            this.flowHandler = flowHandler;
            this.extraArg = extraArg;
            this.orderBean = orderBean;
        }

        /**
         * Marks the record with status 0 and error "9000" before telling the flow handler the
         * payment was cancelled.
         */
        private void reportCancelled() {
            orderBean.paymentStatus = 0;
            orderBean.errorCode = 9000 + "";

            flowHandler.onCancel(payParams, orderBean);
        }

        /**
         * Off the main thread it posts itself there and returns null at once, because the posted
         * call's dialog is not returned to this caller. It also returns null when no live
         * PayProgressActivity exists. The dialog ignores the back key and outside touches, so it
         * closes only through its OK button or dismiss().
         */
        private AlertDialog showPromptDialog(final String promptMsg,
                final DialogInterface.OnDismissListener onDismissListener) {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                final PayInitializer runtime = PayRuntime.get();
                final Handler mainHandler = runtime.mainHandler;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPromptDialog(promptMsg, onDismissListener);
                    }
                });
                return null;
            }

            final FragmentActivity topActivity = PayProgressActivity.getCurrent();
            if (topActivity == null || topActivity.isFinishing() || topActivity.isDestroyed()) {
                return null;
            }

            final String title = topActivity.getResources().getString(R.string.ok);

            final PayAlertDialogBuilder builder = new PayAlertDialogBuilder(topActivity)
                    .disableBackKey()
                    .setMessage(promptMsg);

            builder.addButton(title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setOnDismissListener(onDismissListener);

            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();

            return dialog;
        }

        /**
         * Runs on the work executor, where startPayFlow submits it.
         */
        @Override
        public void run() {
            // 启动支付的时候更新一下网络类型
            orderBean.net = NetStateSync.getNetGeneralName();

            // With no live progress activity there is nothing to host the SDK's UI, so the payment
            // is reported as cancelled instead of started. Unlike showPromptDialog, this check
            // does not test isFinishing.
            final FragmentActivity topActivity = PayProgressActivity.getCurrent();
            if (topActivity == null || topActivity.isDestroyed()) {
                final PayInitializer runtime = PayRuntime.get();
                final Executor callbackExecutor = runtime.workExecutor;
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        reportCancelled();
                    }
                });

                return;
            }

            final StartPayEntity startPayEntity = new StartPayEntity();
            startPayEntity.amount = payInfo.amount;
            // The SDK order number is orderNum, followed by a hyphen and customizeOrderId when
            // that is non-empty. For example, orderNum "A1" with customizeOrderId "X9" gives
            // "A1-X9".
            String appendId = orderNum;
            if (!TextUtils.isEmpty(payParams.customizeOrderId)) {
                appendId += "-" + payParams.customizeOrderId;
            }

            startPayEntity.orderNum = appendId;
            startPayEntity.countryCode = payInfo.countryCode;
            startPayEntity.currency = payInfo.currency;
            startPayEntity.payMode = payInfo.payType;
            startPayEntity.netPaySp = payInfo.netPaySp;
            startPayEntity.matchDown = true;
            startPayEntity.adjustMode = 4;

            final PaySDKManager paySDKManager = PaySDKManager.getsInstance();
            SmsPayConfigChecker.checkSmsPayConfig(startPayEntity);

            // onSubmit is called before startPay, so the flow handler learns of the submission
            // before any SDK callback can arrive.
            flowHandler.onSubmit(payParams, orderBean);
            log("ariesPayManager.startPay amount = " + payInfo.amount + " , payMode = "
                    + payInfo.payType + " , netPaySp = " + payInfo.netPaySp + " , currency = "
                    + payInfo.currency + " , countryCode = " + payInfo.countryCode
                    + " , originOrderId = " + orderBean.orderId + " , orderNum = "
                    + orderNum + " , supplementId = " + orderBean.supplementId);
            // Outside the "test" env the real SDK payment starts. In the test env no payment is
            // made: a fake OrderEntity carrying the record's existing ariesOrderId goes through
            // onOrderCreated, with pay type 2 sent as mode 1. A verify prompt is then shown, and
            // closing it finishes the progress activity.
            if (!GameCoreInitializer.get().env.equals("test")) {
                paySDKManager.startPay(topActivity, startPayEntity, this);
            } else {
                final OrderEntity testOrder = new OrderEntity();
                testOrder.payMode = payInfo.payType;
                if (payInfo.payType == 2) {
                    testOrder.payMode = 1;
                }
                testOrder.orderNum = orderBean.ariesOrderId;
                onOrderCreated(testOrder);
                promptDialog = showPromptDialog(CoreUtil.getContext().getString(R.string.pay_verify_prompt),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                final FragmentActivity topActivity = PayProgressActivity.getCurrent();
                                if (topActivity != null && !topActivity.isDestroyed()
                                        && !topActivity.isFinishing()) {
                                    topActivity.finish();
                                }
                                promptDialog = null;
                            }
                        });
            }

            // Reported once startPay has returned or the test path has finished, not when the
            // payment completes.
            if (resultCallback != null) {
                resultCallback.reportPayStart(orderBean,
                        extraArg);
            }
        }

        /**
         * SDK payMode 1 becomes record type 2, mode 0 becomes type 1, and any other mode becomes
         * null. toOrderInfo swaps 1 and 2 back for the outward OrderInfo.
         */
        private static Integer toPayTypeCode(OrderEntity orderEntity) {
            if (orderEntity.payMode == 1) {
                return 2;
            } else if (orderEntity.payMode == 0) {
                return 1;
            }

            return null;
        }

        @Override
        public void onPaying(OrderEntity orderEntity) {
            log("onPaying()-> onPaying = " + orderEntity.orderNum);

            orderBean.paymentType = toPayTypeCode(orderEntity);
            orderBean.paymentStatus = 3;
            orderBean.ariesCallbackTime = System.currentTimeMillis();

            final PayInitializer runtime = PayRuntime.get();
            final Executor callbackExecutor = runtime.workExecutor;
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    flowHandler.onPaying(payParams, orderBean);
                }
            });
        }

        @Override
        public void onPayFail(int errorCode, OrderEntity orderEntity) {
            if (orderEntity != null) {
                orderBean.ariesOrderId = orderEntity.orderNum;
                orderBean.paymentType = toPayTypeCode(orderEntity);
                orderBean.paymentChannel = orderEntity.netPaySp;
            }

            final int mappedCode = mapErrorCodeValue(errorCode);
            orderBean.paymentStatus = 1;
            orderBean.errorCode = mappedCode + "";
            orderBean.ariesCallbackTime = System.currentTimeMillis();

            final PayInitializer runtime = PayRuntime.get();
            final Executor callbackExecutor = runtime.workExecutor;
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    flowHandler.onFail(payParams, orderBean);

                    if (resultCallback != null) {
                        resultCallback.reportPayResult(orderBean, extraArg,
                                false, mappedCode);
                    }
                }
            });
        }

        @Override
        public void onOrderCreated(OrderEntity orderEntity) {
            orderBean.ariesOrderId = orderEntity.orderNum;
            log("onOrderCreated()-> aries order id = " + orderEntity.orderNum);

            final PayInitializer runtime = PayRuntime.get();
            final Executor callbackExecutor = runtime.workExecutor;
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    flowHandler.onOrderCreated(payParams, orderBean);
                }
            });
        }

        @Override
        public void onPaySuccess(OrderEntity orderInfo) {
            orderBean.ariesOrderId = orderInfo.orderNum;
            orderBean.paymentType = toPayTypeCode(orderInfo);
            orderBean.paymentStatus = 2;
            orderBean.ariesCallbackTime = System.currentTimeMillis();
            orderBean.paymentChannel = orderInfo.netPaySp;

            if (promptDialog != null) {
                if (promptDialog.isShowing()) {
                    promptDialog.dismiss();
                }
            }

            final PayInitializer runtime = PayRuntime.get();
            final Executor callbackExecutor = runtime.workExecutor;
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    flowHandler.onPaid(payParams, orderBean);
                    if (resultCallback != null) {
                        resultCallback.reportPayResult(orderBean, extraArg,
                                true, 0);
                    }
                }
            });
        }
    }

    /**
     * Changes only the case where both modes are supported (2). Preference 1 gives 1 and
     * preference 2 gives 0; other preferences, or single-mode support, pass through. Example:
     * support 2 with preference 2 returns 0.
     */
    private static int resolvePayType(int supportType, PayParams startParams) {
        if (startParams != null) {
            if (startParams.preferencePayType != null) {
                if (startParams.preferencePayType == 1) {
                    if (supportType == 2) {
                        supportType = 1;
                    }
                } else if (startParams.preferencePayType == 2) {
                    if (supportType == 2) {
                        supportType = 0;
                    }
                }
            }
        }

        return supportType;
    }

    // 2: VAS和在线都支持, 1: 仅支持VAS, 0: 其他
    private static int getSupportedPayMode(SupportPayTypes supportPayTypes) {
        // VAS sets bit 0x01 and online sets 0x02. Online-only gives flag 0x02, which falls through
        // to 0, the same result as no support at all.
        final int supportSms =
                supportPayTypes.supportVas == 1 ? 0x01 : 0x00;
        final int supportSdk =
                supportPayTypes.supportOnline == 1 ? 0x02 : 0x00;
        final int flag = supportSdk | supportSms;
        if (flag == 0x03) {
            return 2;
        } else if (flag == 0x01) {
            return 1;
        }

        return 0;
    }

    /**
     * Null in gives null out. Record paymentType 2 becomes 1, 1 becomes 2, and anything else
     * becomes null. The stored error string goes through toErrorCode, so "0000" or an empty string
     * is reported as null.
     */
    public static OrderInfo toOrderInfo(OrderRecord bean) {
        if (bean == null) {
            return null;
        }

        Integer paymentType = null;
        if (bean.paymentType != null) {
            if (bean.paymentType == 2) {
                paymentType = 1;
            } else if (bean.paymentType == 1) {
                paymentType = 2;
            }
        }
        return new OrderInfo(bean.orderId, bean.supplementId, bean.cpOrderId,
                bean.productId,
                bean.cpProductId, bean.productName,
                bean.productDesc, paymentType,
                bean.paymentChannel,
                bean.paymentAmount, bean.paymentLevel, bean.paymentMcc,
                bean.paymentStatus,
                AriesPayManager.toErrorCode(bean.errorCode),
                bean.extra);
    }

    public static void recordMessage(String msgJson) {
    }

    // 标记文件已存在或消息文件新建时返回true
    private static boolean markMockMsgSent(String msgJson) {
        if (!Log.isLoggable("MockMsgSent", Log.DEBUG)) {
            return false;
        }

        final PayInitializer runtime = PayRuntime.get();
        final File rootFile = runtime.application.getCacheDir();
        final File mockFlag = new File(rootFile, "mock_msg_send_success");
        boolean hasCreate = mockFlag.exists();

        Log.d(LOG_TAG, "debugMsgSendSuccess()-> file<" + mockFlag.getAbsolutePath()
                + "> exists = " + hasCreate);

        if (hasCreate) {
            boolean b = mockFlag.delete();
            Log.d(LOG_TAG,
                    "debugMsgSendSuccess()-> delete<" + mockFlag.getAbsolutePath()
                            + "> success = " + b);
        }

        final String msgMd5 = MD5Utils.md5(msgJson);
        try {
            final File msgFile = new File(rootFile, msgMd5);
            if (!msgFile.exists()) {
                boolean b = msgFile.createNewFile();
                hasCreate = true;
                Log.d(LOG_TAG, "debugMsgSendSuccess()-> create file<" + msgFile
                        .getAbsolutePath() + "> " + (b ? "success" : "fail"));
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return hasCreate;
    }

    public static boolean isMessageLogged(String msg) {
        return false;
    }

    /**
     * Each callback is removed as it is handed to the executor, so one result reaches it once. The
     * copy-on-write loop walks a snapshot, so callbacks added during the loop stay queued for a
     * later flush.
     */
    private static void notifyPendingCallbacks(int resultCode) {
        final PayInitializer runtime = PayRuntime.get();
        final Executor callbackExecutor = runtime.workExecutor;

        for (CompletionCallback callback : pendingCallbacks) {
            pendingCallbacks.remove(callback);

            callbackExecutor.execute(new CallbackRunnable(callback, resultCode));
        }
    }

    /**
     * Carries the raw code to the work executor. The ready check and the mapping happen there,
     * when the callback runs.
     */
    private static class CallbackRunnable implements Runnable {
        private final CompletionCallback callback;
        private final int resultCode;

        private CallbackRunnable(CompletionCallback callback, int resultCode) {
            this.callback = callback;
            this.resultCode = resultCode;
        }

        @Override
        public void run() {
            if (isReadyState(resultCode)) {
                callback.onComplete();
            } else {
                callback.onCompleteWithCode(mapErrorCodeValue(resultCode));
            }
        }
    }

    /**
     * Code 102 and code 106 are treated as an initialized SDK alongside CODE_SUCCESS.
     */
    private static boolean isReadyState(int resultCode) {
        return resultCode == CODE_SUCCESS || resultCode == ARIES_ERR_102
                || resultCode == ARIES_ERR_106;
    }

    /**
     * Returns null for an empty or non-numeric string instead of throwing.
     */
    private static Integer parseErrorCode(String error) {
        if (TextUtils.isEmpty(error)) {
            return null;
        }

        try {
            return Integer.parseInt(error);
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    /**
     * Returns null for an empty string, "0000", or a non-numeric string; otherwise it returns the
     * mapped value. For example, "105" gives 2003 and "42" gives 7002.
     */
    public static Integer toErrorCode(String error) {
        if (!TextUtils.isEmpty(error) && !NO_ERROR_CODE.equals(error)) {
            final Integer intCode = parseErrorCode(error);
            if (intCode == null) {
                return null;
            }

            return mapErrorCodeValue(intCode);
        }

        return null;
    }

    /**
     * Several SDK codes share one outward value: 101 and 104006 both give 6001, and 112, 203404
     * and 104003 all give 6002.
     */
    private static int mapErrorCodeValue(int errorCode) {
        switch (errorCode) {
            case CODE_SUCCESS:
                return 2000;
            case ARIES_ERR_101:
                return 6001;
            case ARIES_ERR_103:
                return 2001;
            case ARIES_ERR_104:
                return 2002;
            case ARIES_ERR_105:
                return 2003;
            case ARIES_ERR_107:
                return 4003;
            case ARIES_ERR_104004:
                return 4004;
            case ARIES_ERR_112:
                return 6002;
            case ARIES_ERR_114:
                return 6003;
            case ARIES_ERR_115:
                return 7001;
            case ARIES_ERR_116:
                return 4002;
            case ARIES_ERR_117:
                return 6004;
            case ARIES_ERR_110:
                return 5002;
            case ARIES_ERR_111:
                return 5001;
            case ARIES_ERR_102:
                return 5004;
            case ARIES_ERR_106:
                return 5003;
            case ARIES_ERR_104006:
                return 6001;
            case ARIES_ERR_104008:
                return 5005;
            case ARIES_ERR_203404:
                return 6002;
            case ARIES_ERR_104002:
                return 6007;
            case ARIES_ERR_104003:
                return 6002;
        }

        //没映射到的一律为其他错误
        if (errorCode < 100) {
            // Example: code 99 is not in the switch and is below 100, so it returns 7002.
            return 7002;
        }

        // Unmapped codes of 100 or more are returned as they are; for example, 108 returns 108.
        return errorCode;
    }

    private static void log(String msg) {
        GameSDKUtils.LOG.i(msg);
    }

    /**
     * Per-payment values captured when init completes, so later changes to the static country
     * fields do not affect a payment that has already been built.
     */
    private static class PayMethodInfo {
        private final int payType;
        private final String countryCode;

        private final double amount;
        private final String currency;

        private final String netPaySp;

        private PayMethodInfo(int payType, String countryCode, double amount, String currency,
                              String netPaySp) {
            this.payType = payType;
            this.countryCode = countryCode;
            this.amount = amount;
            this.currency = currency;
            this.netPaySp = netPaySp;
        }
    }
}
