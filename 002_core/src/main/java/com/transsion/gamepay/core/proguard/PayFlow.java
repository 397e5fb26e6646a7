/*
 * Runs a purchase from the caller's PayParams through to the payment channel, first settling any
 * order cached from an earlier attempt. startPay verifies the cached order and, through
 * PollListener, either creates a new order, fails with 6005, or offers a supplement dialog for a
 * cached order whose paymentType is 2. createOrder checks the cached product config and price,
 * builds a signed order and queues an upload copy through OrderUploadTask. It then picks a channel
 * and hands the order to PayManager with a PaymentHandler. Supplementing rebuilds an order from
 * the cached PayParams, with the cached order id as supplementId. Its result goes to the
 * registered SupplementCallback, while the current purchase is reported as 6006.
 */
package com.transsion.gamepay.core.proguard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.track.GameCoreTracker;
import com.transsion.gamepay.core.ErrorCodes;
import com.transsion.gamepay.core.PayCallback;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.R;
import com.transsion.gamepay.core.SupplementCallback;
import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.bean.RepresentationInfo;
import com.transsion.gamepay.core.jsonbean.OrderCache;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.gamepay.core.jsonbean.OrderRequest;

import java.lang.ref.WeakReference;

/**
 * 支付流程：校验缓存订单、创建订单与补单
 */

public class PayFlow {
    public static final String TAG = "Pay";
    public static final boolean DEBUG = false;

    /**
     * Encrypted preference written by savePayChannel; createOrder reads it when the caller gives
     * no preferred channel.
     */
    public static final String PREF_PAY_CHANNEL_KEY = "key.preference.pay.channel";  //支付通道

    // 有缓存订单时先查询其状态，再决定创建新订单或补单
    public static void startPay(final WeakReference<FragmentActivity> reference, final PayParams params,
                        final PayCallback callback, final PayCallbackHub hub, final GameCoreTracker tracker) {
        // No cached order: createOrder runs at once on the calling thread, with no supplementId.
        final OrderCache orderCache = OrderCacheManager.getCachedOrder();//拿到缓存到本地的订单
        if (orderCache == null) {//为空，直接创建订单
            createOrder(reference, params, callback, hub, tracker, null);
            return;
        }
        queryCachedOrder(reference, orderCache, new PollListener() {
            @Override
            public void onSuccess(OrderRecord order) {
                createOrderAsync(reference, params, callback, hub, tracker, null);
            }

            @Override
            public void onRetry(OrderRecord order) {
                if (callback != null) {
                    // While the cached order is still retrying or waiting, no new order is made
                    // and the purchase fails with 6005.
                    callback.payFailure(params, null, 6005);
                }
            }

            @Override
            public void onFinished(OrderRecord order) {
                // A paymentType that is null or other than 1 or 2 throws inside the listener, not
                // back to the startPay caller.
                if (order.paymentType == null) {
                    throw new IllegalArgumentException("order info payment type = " + order.paymentType);
                } else if (order.paymentType == 2) {
                    RepresentationInfo representationInfo = ChannelConfigManager.getRepresentationInfo(ExecutorHolder.getInstance().appKey);
                    // orderCache.payParams, from the cached order, is what a supplement order is
                    // built from. params, the current purchase, is what failures report.
                    showSupplementDialogAsync(orderCache.payParams, order, reference, params, callback, representationInfo, hub, tracker);
                } else if (order.paymentType == 1) {
                    createOrderAsync(reference, params, callback, hub, tracker, null);
                } else {
                    throw new IllegalArgumentException("order info payment type = " + order.paymentType);
                }
            }

            @Override
            public void onWaiting(OrderRecord order) {
                if (callback != null) {
                    callback.payFailure(params, null, 6005);
                }
            }

            @Override
            public void onIgnored(OrderRecord order) {
            }
        }, hub);//查询缓存订单，带着监听
    }



    // 查询缓存订单的状态
    public static void queryCachedOrder(WeakReference<FragmentActivity> reference, @NonNull OrderCache orderCache, PollListener listener,
                                         PayCallbackHub hub) {
        OrderRecord orderRecord = orderCache.orderRecord;
        OrderResultHandler handler = new OrderResultHandler(reference, true, listener, hub);
        PayVerifier.getInstance().requestVerify(orderRecord, handler, hub);//请求订单
    }

    public static void notifySupplementAsync(final boolean succeed, final PayParams payParams, final OrderInfo orderInfo, final int reason) {
        // Does not switch threads itself; notifySupplementResult posts to the main handler.
        notifySupplementResult(succeed, payParams, orderInfo, reason);
    }

    // 在主线程通知补单结果
    public static void notifySupplementResult(final boolean succeed, final PayParams payParams, final OrderInfo orderInfoe, final int reason) {
        final SupplementCallback callback = ExecutorHolder.getInstance().supplementCallback;
        if (callback == null) {
            return;
        }
        // Only orders with a supplementId, as set by requestSupplement, are reported, and only
        // when a SupplementCallback is registered. A replay that failed before its order was made
        // has no order.
        if (orderInfoe == null || TextUtils.isEmpty(orderInfoe.supplementId)) {
            return;
        }

        // SupplementCallback is always called on the main thread; on success reason is the 0
        // passed by requestSupplement.
        ExecutorHolder.getInstance().mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (succeed) {
                    callback.supplementOrderSuccess(payParams, orderInfoe);// 补单
                } else {
                    callback.supplementOrderFail(payParams, orderInfoe, reason);
                }
            }
        });
    }

    // 存储正在使用的支付渠道
    public static void savePayChannel(String channelType) {
        // An empty channel is ignored, so a saved channel is never cleared here; apply() writes in
        // the background.
        if (TextUtils.isEmpty(channelType)) {
            return;
        }
        EncryptedSpUtil.getSecuritySp().edit().putString(PREF_PAY_CHANNEL_KEY, channelType).apply();
    }

    // 创建订单，记录上传并发起支付
    public static void createOrder(final WeakReference<FragmentActivity> reference, final PayParams params, final PayCallback callback,
                            final PayCallbackHub hub, final GameCoreTracker tracker, final String supplementId) {
        PayOption cachedPrice = ChannelConfigManager.getCachedPrice(params.productId);//缓存的产品配置
        ExtendedProductConfig config = cachedPrice == null ? null : cachedPrice.productConfig;
        // A product missing from the cached price config, or with no productConfig, fails before
        // any order is built.
        if (config == null) {
            callback.payFailure(params, null, ErrorCodes.ERROR_NOT_FOUND_PRODUCT_CONFIG);//找不到配置的产品
            return;
        }
        // Example: amount "9.99" gives 9.99 and "0" gives 0, both accepted. An empty or blank
        // amount, "abc" or "-1" leaves price below zero, which fails with
        // ERROR_INCORRECT_PRODUCT_AMOUNT.
        double price = -1;
        if (config.amount != null && config.amount.trim().length() > 0) {//金额不为空
            try {
                price = Double.parseDouble(config.amount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (price < 0) {
            callback.payFailure(params, null, ErrorCodes.ERROR_INCORRECT_PRODUCT_AMOUNT);//商品价格不正确
            return;
        }

        // The signed order gets the amount string from the config, not the parsed price.
        OrderBuilder.SignedOrder order = OrderBuilder.createSignedOrder(config.amount, config.level, config.mcc, params.productId, params.customizeOrderId, params.extra, tracker);//创建加密订单
        if (hub != null) {
            hub.onOrderCreated(order.request.order, order.sign);
        }
        OrderRequest orderRequest = order.request;
        orderRequest.order.productName = config.name;//添加到订单
        orderRequest.order.supplementId = supplementId;

        // The clone sent for upload carries paymentStatus 4. enqueueUpload's task gives it to the
        // queue, which encrypts, stores and sends it.
        final OrderRequest uploadRequest = orderRequest.clone();
        uploadRequest.order.paymentStatus = 4;
        enqueueUpload(uploadRequest, hub);//记录并上传订单

        SharedPreferences sp = EncryptedSpUtil.getSecuritySp();//本地
        // A non-empty preferencePayChannel wins; otherwise the saved channel is used, which may be
        // null.
        String channel = TextUtils.isEmpty(params.preferencePayChannel) ?
                sp.getString(PREF_PAY_CHANNEL_KEY, null) : params.preferencePayChannel;
        PaymentHandler paymentHandler = new PaymentHandler(reference, orderRequest, callback, hub);
        PayManager.startPay(reference, cachedPrice.payTypes, channel, params, orderRequest.order, price,
                order.orderKey, order.sign, paymentHandler, hub);
    }

    public static void createOrderAsync(final WeakReference reference, final PayParams params, final PayCallback callback,
                                 final PayCallbackHub hub, final GameCoreTracker tracker, final String supplementId) {
        createOrder(reference, params, callback, hub, tracker, supplementId);
    }

    public static void enqueueUpload(OrderRequest request, PayStatusCallback callback) {
        // Runs off the calling thread; with orderTable null the task only calls submitOrder on the
        // shared queue.
        ExecutorHolder.getInstance().executor.execute(new OrderUploadTask(request, callback));//记录订单号等数据
    }


    // 显示补单对话框，不在主线程时转到主线程
    public static void showSupplementDialogAsync(final PayParams payParams, final OrderRecord order, final WeakReference<FragmentActivity> reference,
                                                  final PayParams params, final PayCallback callback, final RepresentationInfo information,
                                                  final PayCallbackHub hub, final GameCoreTracker tracker) {
        final FragmentActivity fragmentActivity = reference.get();
        // A missing, finishing or destroyed activity fails the purchase with 6006 and shows no
        // dialog.
        if (fragmentActivity == null || (fragmentActivity.isFinishing()) || fragmentActivity.isDestroyed()) {
            callback.payFailure(params, null, 6006);
            return;
        }
        // Off the main thread the method re-posts itself, and the activity checks run again when
        // it executes there.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            ExecutorHolder.getInstance().mainHandler.post(new Runnable() {//画面转移至主线程
                @Override
                public void run() {
                    showSupplementDialogAsync(payParams, order, reference, params, callback, information, hub, tracker);
                }
            });
            return;
        }
        Resources resources = fragmentActivity.getResources();
        // The payment label is used for the supplement button.
        String payment = resources.getString(R.string.pay_uppercase_payment);
        String content = resources.getString(R.string.pay_supplement_content, order.orderId);
        PayDialogBuilder payDialogBuilder = new PayDialogBuilder(fragmentActivity)
                .disableBackKey().setMessage(content);
        // The appeal button is added only when status is 1, webUrl is set and its URI has a
        // scheme. Its query gets mcc and uid when present, plus orderId and appKey.
        if (information.status == 1 && !TextUtils.isEmpty(information.webUrl)) {
            Uri uri = Uri.parse(information.webUrl);
            final String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                final Uri.Builder builder = uri.buildUpon();
                if (!TextUtils.isEmpty(order.paymentMcc)) {
                    builder.appendQueryParameter("mcc", order.paymentMcc);
                }
                AccountInfo accountInfo = AccountHelper.getAccountInfo();
                if (!TextUtils.isEmpty(accountInfo.uid)) {
                    builder.appendQueryParameter("uid", accountInfo.uid);
                }
                builder.appendQueryParameter("orderId", order.orderId);
                builder.appendQueryParameter("appKey", order.appKey);
                final Uri appealUri = builder.build();
                String appeal = resources.getString(R.string.pay_uppercase_appeal);
                payDialogBuilder.addButton(appeal, Color.parseColor("#B4DEDEDE"), new DialogInterface.OnClickListener() {//appeal事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Appeal leaves the cached order as it is; the page opens, the dialog
                        // closes and the purchase ends with 6006.
                        launchUri(fragmentActivity, appealUri);//打开网页
                        dialog.dismiss();
                        callback.payFailure(params, null, 6006);
                    }
                });
            }
        }
        payDialogBuilder.addButton(payment, new DialogInterface.OnClickListener() {//补单
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The payment button recreates the cached order as a supplement instead of going
                // on with the current purchase.
                requestSupplementAsync(payParams, order, reference, params, callback, hub, tracker);
            }
        });
        AlertDialog dialog = payDialogBuilder.create();
        // Together with disableBackKey, this leaves the buttons as the only way out of the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void launchUri(Activity activity, Uri uri) {
        openUri(activity, uri);
    }

    public static void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK and MULTIPLE_TASK open the page in its own task. Any exception from
        // startActivity is swallowed, so if nothing can handle the URI, nothing happens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception ignore) {
        }
    }

    public static void requestSupplementAsync(final PayParams payParams, final OrderRecord record, final WeakReference reference,
                                               final PayParams params, final PayCallback callback, final PayCallbackHub hub,
                                               final GameCoreTracker tracker) {
        requestSupplement(payParams, record, reference, params, callback, hub, tracker);
    }

    // 请求补单：以缓存订单号作为补单号重新创建订单
    public static void requestSupplement(PayParams payParams, final OrderRecord record, final WeakReference reference,
                                          final PayParams params, final PayCallback callback, final PayCallbackHub hub, final GameCoreTracker tracker) {
        // The record is handed to ChannelConfigManager.cacheOrder before the supplement order is
        // built.
        ChannelConfigManager.cacheOrder(record);// 缓存
        // Both outcomes notify SupplementCallback and then report 6006 on the original callback,
        // so the current purchase never ends in paySuccess this way.
        createOrder(reference, payParams, new PayCallback() {
            @Override
            public void paySuccess(PayParams payParams, OrderInfo order) {
                notifySupplementAsync(true, payParams, order, 0);
                if (callback != null) {
                    callback.payFailure(params, null, 6006);
                }
            }

            @Override
            public void payFailure(PayParams payParams, OrderInfo order, int errorCode) {
                notifySupplementAsync(false, payParams, order, errorCode);
                if (callback != null) {
                    callback.payFailure(params, null, 6006);
                }
            }
        }, hub, tracker, record.orderId);
    }


}
