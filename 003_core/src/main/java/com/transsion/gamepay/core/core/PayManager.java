/*
 * Starts game payments and first settles an earlier order that was left pending. If no order is
 * cached, startPay creates a new one right away. Otherwise it re-verifies the cached order through
 * PayOrderCache, and its PayStateListener chooses between starting the new order, an
 * unable-to-verify message, and a retry dialog offering an appeal link or a supplement payment.
 * createAndStartOrder checks the product and amount, allows a single order in flight through
 * currentOrderId, uploads the created record via OrderUploadTask, and hands the order to
 * AriesPayManager with a callback that releases currentOrderId. The dialog methods repost
 * themselves to the main looper and report the outcome through the caller's callback.
 */
package com.transsion.gamepay.core.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.transsion.core.CoreUtil;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.track.GameCoreTracker;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamepay.core.PayCallback;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.PayProgressActivity;
import com.transsion.gamepay.core.PayRuntime;
import com.transsion.gamepay.core.R;
import com.transsion.gamepay.core.SupplementCallback;
import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.bean.RepresentationInfo;
import com.transsion.gamepay.core.jsonbean.OrderBundle;
import com.transsion.gamepay.core.jsonbean.OrderCache;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.gamepay.core.proguard.ExtendedProductConfig;
import com.transsion.gamepay.core.proguard.PayCallbackConfig;
import com.transsion.gamepay.core.proguard.PayConfigManager;
import com.transsion.gamepay.core.proguard.PayOrderCache;
import com.transsion.gamepay.core.proguard.PayOrderReporter;
import com.transsion.gamepay.core.proguard.PayStateListener;
import com.transsion.gamepay.core.proguard.PayTypesHolder;
import com.transsion.gamepay.core.proguard.PaymentReporter;
import com.transsion.gamepay.core.view.PayAlertDialogBuilder;
import com.transsion.gamepay.core.view.ValueHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public class PayManager {
    /**
     * Key in the encrypted preferences for the last saved pay channel, read when the caller names
     * no channel.
     */
    private static final String PREF_PAY_CHANNEL = "key.preference.pay.channel";

    /**
     * True only for a non-empty id equal to the order whose payment flow currently holds
     * currentOrderId.
     */
    public static boolean isCurrentOrder(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return false;
        }
        return orderId.equals(currentOrderId.get());
    }

    /**
     * 调用支付接口进行支付, 等待支付回调结果.
     *
     * @param param   支付流程接口调用参数
     * @param listener  支付结果回调
     */
    @WorkerThread
    public static void startPay(final PayParams param, final PayCallback listener
            , final PaymentReporter reporter, final GameCoreTracker tracker) {
        // A non-null cache means an earlier order still awaits verification, and it is settled
        // before any new order is created.
        OrderCache cache = OrderCacheManager.getInstance().getPendingOrder();
        if (cache == null) {
            GameSDKUtils.LOG.i("Pay startPay.");
            createAndStartOrder(param, listener, reporter, tracker, null, null);
        } else {
            GameSDKUtils.LOG.i("verifyCacheOrder.");
            // -1 is the no-network state: the user sees a message, and the payment fails with 6005
            // once the dialog closes.
            if (NetStateSync.getNetState() == -1) {
                showMessageDialog(CoreUtil.getContext().getString(R.string.pay_check_network), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.payFailure(param, null, 6005);
                    }
                });
            } else {
                verifyCacheOrder(param, cache, listener, reporter, tracker);
            }
            // Runs in both cache branches, including the no-network one.
            OrderCacheManager.getInstance().reportAll();
        }
    }

    private static void showVerifyUnable(final PayCallback listener, final PayParams param, OrderCache orderCache) {
        // createTime is in epoch milliseconds; it is formatted as year-month-day
        // hours:minutes:seconds in the default time zone and inserted into the pay_verify_unable
        // text.
        String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(orderCache.orderRecord.createTime));
        String message = String.format(Locale.getDefault(), CoreUtil.getContext().getString(R.string.pay_verify_unable), createTime);
        showMessageDialog(message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.payFailure(param, null, 6005);
                }
            }
        });
    }

    private static void verifyCacheOrder(final PayParams param, @NonNull final OrderCache cache, final PayCallback listener
            , final PaymentReporter reporter, final GameCoreTracker tracker) {
        // Maps the outcome of verifying the cached order: paying or unverified blocks the new
        // payment with 6005, success lets it start, and failure depends on the cached paymentType.
        PayStateListener payStateListener = new PayStateListener() {
            @Override
            public void onPaying(PayParams orderParams, OrderRecord record, String failMessage) {
                showVerifyUnable(listener, param, cache);
            }

            @Override
            public void onUnverified(PayParams orderParams, OrderRecord record, String failMessage) {
                showVerifyUnable(listener, param, cache);
            }

            @Override
            public void onSuccess(PayParams orderParams, OrderRecord record, String failMessage) {
                createAndStartOrder(param, listener, reporter, tracker, null, null);
            }

            @Override
            public void onFailure(PayParams orderParams, OrderRecord record, String failMessage) {
                // Only types 1 and 2 are handled; null or any other value throws
                // IllegalArgumentException instead of reaching the listener.
                if (record.paymentType == null) {
                    throw new IllegalArgumentException("order info payment type = " + record.paymentType);
                }

                // Type 2 offers appeal or supplement for the cached order, using the
                // representation settings for the current app key; type 1 leaves the cached order
                // and starts the new one.
                if (record.paymentType == 2) {
                    showRetryDialog(cache.dbId, cache.payParams, record, param, listener
                            , PayConfigManager.getRepresentationInfo(GameCoreInitializer.get().appKey), reporter, tracker);
                } else if (record.paymentType == 1) {
                    createAndStartOrder(param, listener, reporter, tracker, null, null);
                } else {
                    throw new IllegalArgumentException("order info payment type = " + record.paymentType);
                }
            }
        };
        // Registers the listener and reporter for the cached entry's db id; its callbacks decide
        // the rest of startPay.
        PayOrderCache.getInstance()
                .updateEntry(cache.dbId, cache.payParams, cache.orderRecord, new PayCallbackConfig.Builder(cache.dbId)
                        .setCallback(payStateListener)
                        .setReporter(reporter)
                );
    }

    /**
     * 补单回调结果
     *
     * @param success 是否补单成功
     * @param param   支付接口调用参数
     * @param order  支付订单
     * @param reason  如果补单失败, 则表示失败原因
     */
    private static void notifySupplementResult(final boolean success, final PayParams param, final OrderInfo order, final int reason) {
        // Reports only for orders carrying a supplementId and only when a SupplementCallback is
        // registered in PayRuntime; the call is posted to the main thread.
        final SupplementCallback callback = PayRuntime.getInstance().supplementCallback;
        if (callback == null) {
            return;
        }
        if (order == null || TextUtils.isEmpty(order.supplementId)) {
            return;
        }
        PayRuntime.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.supplementOrderSuccess(param, order);
                } else {
                    callback.supplementOrderFail(param, order, reason);
                }
            }
        });
    }

    /**
     * Id of the order whose payment flow is running, or null when none is; it is set with
     * compareAndSet in createAndStartOrder and cleared only by the callback wrapping that same
     * order.
     */
    private static final AtomicReference<String> currentOrderId = new AtomicReference<>(null);

    /**
     * An empty channel is ignored, so the previously saved one stays in use.
     */
    public static void savePayChannel(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        EncryptedSpUtil.getSecuritySp().edit().putString(PREF_PAY_CHANNEL, channel).apply();
    }

    private static void showRetryDialog(
            final long dbId
            , final PayParams cachedParam
            , final OrderRecord cachedRecord
            , final PayParams param
            , final PayCallback callback
            , final RepresentationInfo representationInfo
            , final PaymentReporter reporter
            , final GameCoreTracker tracker) {
        // Off the main thread the call reposts itself with the same arguments, because the dialog
        // needs the main looper.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            PayRuntime.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showRetryDialog(
                            dbId,
                            cachedParam,
                            cachedRecord,
                            param,
                            callback,
                            representationInfo,
                            reporter,
                            tracker);
                }
            });
            return;
        }
        final FragmentActivity activity = PayProgressActivity.getCurrentActivity();
        // Without a live activity no dialog can be shown, so the payment fails with 6006 at once.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            callback.payFailure(param, null, 6006);
            return;
        }
        final Resources resources = activity.getResources();
        final String supplement = resources.getString(R.string.pay_uppercase_payment);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(cachedRecord.createTime));
        String message = resources.getString(R.string.pay_verify_fail, time);
        PayAlertDialogBuilder builder = new PayAlertDialogBuilder(activity)
                .disableBackKey().setMessage(message);

        // Records which button closed the dialog: 1 for appeal, 2 for supplement, null for any
        // other dismissal. Each click sets it before calling dismiss(), so the dismiss listener
        // does not report a second result.
        final ValueHolder holder = new ValueHolder();

        // The appeal button needs status 1, a non-empty webUrl and a parsed URL with a scheme;
        // otherwise only the supplement button is shown.
        if (representationInfo.status == 1 &&
                !TextUtils.isEmpty(representationInfo.webUrl)) {
            Uri url = Uri.parse(representationInfo.webUrl);
            if (!TextUtils.isEmpty(url.getScheme())) {
                final Uri.Builder uriBuilder = url.buildUpon();
                // Query parameters are appended in this order: mcc and uid only when non-empty,
                // then orderId and appKey every time.
                if (!TextUtils.isEmpty(cachedRecord.paymentMcc)) {
                    uriBuilder.appendQueryParameter("mcc", cachedRecord.paymentMcc);
                }
                AccountInfo accountInfo = AccountHelper.getAccountInfo();
                if (!TextUtils.isEmpty(accountInfo.uid)) {
                    uriBuilder.appendQueryParameter("uid", accountInfo.uid);
                }
                uriBuilder.appendQueryParameter("orderId", cachedRecord.orderId);
                uriBuilder.appendQueryParameter("appKey", cachedRecord.appKey);
                final Uri appealUri = uriBuilder.build();
                String appeal = resources.getString(R.string.pay_uppercase_appeal);
                builder.addButton(appeal, Color.parseColor("#B4DEDEDE"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        holder.value = 1;
                        // The appeal page opens in a separate task, and this payment still ends as
                        // 6006.
                        openUri(activity, appealUri);
                        dialog.dismiss();
                        callback.payFailure(param, null, 6006);
                    }
                });
            }
        }

        builder.addButton(supplement, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                holder.value = 2;
                dialog.dismiss();
                // Supplement pays the cached order again with its cached parameters and reports
                // through the same callback.
                startSupplement(dbId, cachedParam, cachedRecord, param, callback, reporter, tracker);
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (holder.value == null) {
                    callback.payFailure(param, null, 6006);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static void showMessageDialog(final String message, final DialogInterface.OnDismissListener listener) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            PayRuntime.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog(message, listener);
                }
            });
            return;
        }
        final FragmentActivity activity = PayProgressActivity.getCurrentActivity();
        // With no usable activity nothing can be shown; the listener runs at once, so the caller
        // still gets its result.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            listener.onDismiss(null);
            return;
        }
        final Resources resources = activity.getResources();
        String ok = resources.getString(R.string.ok);
        PayAlertDialogBuilder builder = new PayAlertDialogBuilder(activity)
                .disableBackKey().setMessage(message);

        // The OK button only dismisses, so the dismiss listener is the path through which the
        // caller gets its result.
        builder.addButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setOnDismissListener(listener);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Errors from startActivity, such as ActivityNotFoundException when no app can open the URI,
     * are swallowed; the caller reports its failure either way.
     */
    private static void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    private static void startSupplement(
            final long dbId
            , final PayParams cachedParam
            , final OrderRecord cachedRecord
            , final PayParams param
            , final PayCallback callback
            , final PaymentReporter reporter
            , final GameCoreTracker tracker) {
        GameSDKUtils.LOG.i("Begin supplement. " + cachedRecord.supplementId);
        // The cached record is added to PayConfigManager before createAndStartOrder looks up the
        // product for cachedParam.
        PayConfigManager.addPayProduct(cachedRecord);
        // The cached order id and db id are passed as the supplement pair, so createAndStartOrder
        // throws only if the cached orderId is empty. The wrapping callback notifies the
        // SupplementCallback first and then the caller.
        createAndStartOrder(cachedParam, new PayCallback() {
            @Override
            public void paySuccess(PayParams param, OrderInfo order) {
                notifySupplementResult(true, param, order, 0);
                if (callback != null) {
                    callback.paySuccess(param, order);
                }
                GameSDKUtils.LOG.i("Begin supplement success. " + order.supplementId);
            }

            @Override
            public void payFailure(PayParams param, OrderInfo order, int reason) {
                notifySupplementResult(false, param, order, reason);
                if (callback != null) {
                    callback.payFailure(param, order, reason);
                }
                GameSDKUtils.LOG.i("Begin supplement failed. " + (order == null ? null : order.supplementId));
            }
        }, reporter, tracker, cachedRecord.orderId, dbId);
    }

    private static void createAndStartOrder(
            PayParams param
            , PayCallback listener
            , final PaymentReporter paymentReporter
            , final GameCoreTracker tracker
            , String supplementOrderId /* 补充订单id */
            , Long supplementDbId /* 补充订单ID的关联数据库ID */) {
        // A normal order passes both supplement arguments as null and a supplement passes both; a
        // mixed pair, such as an empty id with db id 5, throws IllegalArgumentException.
        if (TextUtils.isEmpty(supplementOrderId)) {
            if (supplementDbId != null) {
                throw new IllegalArgumentException("supplementOrderId = " + supplementOrderId
                        + " , supplementDbId = " + supplementDbId);
            }
        } else {
            if (supplementDbId == null) {
                throw new IllegalArgumentException("supplementOrderId = " + supplementOrderId
                        + " , supplementDbId = " + supplementDbId);
            }
        }

        // A product missing from the cache shows a toast and fails with 4001; a cached product
        // without a channel config also fails with 4001, with no toast.
        final PayTypesHolder topup = PayConfigManager.getCachedProduct(param.productId);
        if (topup == null) {
            PayRuntime.getInstance().mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CoreUtil.getContext(), R.string.pay_amount_not_supported, Toast.LENGTH_SHORT).show();
                }
            });
        }
        ExtendedProductConfig product = topup == null ? null : topup.channel;
        double amount;
        if (product == null) {
            // 充值金额不支持支付.
            listener.payFailure(param, null, 4001);
            return;
        }

        // The amount must parse to a non-negative double: 9.99 and 0 pass, while blank or
        // non-numeric text leaves it at -1 and a negative value stays below zero, so both fail
        // with 4003.
        amount = -1.0;
        if (product.amount != null && product.amount.trim().length() > 0) {
            try {
                amount = Double.parseDouble(product.amount);
            } catch (NumberFormatException ignore) {
                ignore.printStackTrace();
            }
        }
        if (amount < 0) {
            listener.payFailure(param, null, 4003);
            return;
        }


        // 充值订单
        OrderInfoBuilder.OrderResult result = OrderInfoBuilder.createOrder(product.amount,
                product.level, product.currency, param.productId, param.customizeOrderId, param.extra, tracker);


        // The order is built before the single-flight check, so an order rejected with 6009 has
        // already been created by OrderInfoBuilder but goes no further.
        OrderBundle bundle = result.request;
        final String orderId = bundle.order.orderId;
        // 防止支付订单重复调起支付
        if (!currentOrderId.compareAndSet(null, orderId)) {
            listener.payFailure(param, null, 6009);
            return;
        }

        // Wraps the caller's callback so every result passed through PayOrder frees currentOrderId
        // first; compareAndSet with the order's own id leaves another order's guard untouched.
        PayCallback next = new PayCallback() {
            private void releaseOrder(String id) {
                currentOrderId.compareAndSet(id, null);
            }

            @Override
            public void paySuccess(PayParams param, OrderInfo order) {
                releaseOrder(order.orderId);
                listener.paySuccess(param, order);
            }

            @Override
            public void payFailure(PayParams param, OrderInfo order, int reason) {
                releaseOrder(order.orderId);
                listener.payFailure(param, order, reason);
            }
        };

        // Reported with the account digest from OrderInfoBuilder before the record's product
        // fields are filled in below.
        if (paymentReporter != null) {
            paymentReporter.reportOrderCreated(bundle.order, result.accountDigest);
        }

        // The product fields and supplement id are set before cloning, so the uploaded record and
        // the payment flow both carry them.
        OrderRecord orderRecord = bundle.order;
        orderRecord.cpProductId = product.customizeId;
        orderRecord.productName = product.name;
        orderRecord.productDesc = product.desc;
        orderRecord.supplementId = supplementOrderId;

        // 上传订单记录.
        final OrderBundle request = bundle.clone();
        // The upload copy is marked PAY_STATE_ORDER_CREATE, so the record is uploaded as created
        // before any payment step.
        request.order.paymentStatus = OrderRecord.PAY_STATE_ORDER_CREATE;
        submitOrder(request, paymentReporter);
        GameSDKUtils.LOG.i("Upload order recorder. ");

        String channel;
        SharedPreferences sp = EncryptedSpUtil.getSecuritySp();
        // 优先选择 cp 指定的支付渠道, 否则使用上次保存的支付渠道.
        if (TextUtils.isEmpty(param.preferencePayChannel)) {
            // With no preference and nothing saved, channel is null and is passed to startPayFlow
            // as null.
            channel = sp.getString(PREF_PAY_CHANNEL, null);
        } else {
            channel = param.preferencePayChannel;
        }

        // supplementDbId is null for normal orders; PayOrder receives the wrapping callback, not
        // the caller's listener.
        PayOrder payOrder = new PayOrder(supplementDbId, bundle, next, paymentReporter);
        AriesPayManager.startPayFlow(topup.supportPayTypes, channel, param, bundle.order, amount, result.payload, result.accountDigest, payOrder, paymentReporter);
    }

    /**
     * The task's run hands the bundle to the OrderQueue singleton, which encrypts, stores and
     * uploads it, creating the queue on first use.
     */
    static void submitOrder(OrderBundle orderInfo, PayOrderReporter reporter) {
        PayRuntime engine = PayRuntime.getInstance();
        // 在后台线程上传订单
        engine.executor.execute(new OrderUploadTask(orderInfo, reporter));
    }

    private static final String TAG = "Pay";
    private static final boolean DEBUG = false;
}
