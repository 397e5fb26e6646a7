/*
 * Creates the order for a chosen pay channel and opens the payment web page. createOrder builds
 * the request from the session's PayInfo, the channel and the account info, encrypts it and posts
 * it asynchronously. In end, a reply with an order id gets the result URL attached, is stored in
 * the session, and WebActivity is started; the order-created event is sent after that. Every other
 * outcome ends the payment through notifyFailure with ERROR_PAY_FAILURE.
 */
package com.transsion.gamepay.unipin.flow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.RequestFormat;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamepay.ipay.PayInfo;
import com.transsion.gamepay.ipay.PayResultInfo;
import com.transsion.gamepay.ipay.ResponseCodes;
import com.transsion.gamepay.unipin.BuildInfo;
import com.transsion.gamepay.unipin.UnipinPayLauncher;
import com.transsion.gamepay.unipin.api.OrderApi;
import com.transsion.gamepay.unipin.jsonbean.CreateOrderResponse;
import com.transsion.gamepay.unipin.jsonbean.RequestOrder;
import com.transsion.gamepay.unipin.jsonbean.RequestOrderCreateBody;
import com.transsion.gamepay.unipin.ui.WebActivity;

public class OrderFlow {

    private static final boolean DEBUG = BuildInfo.ENABLE_LOG;
    private static final String LOG_TAG = "UnipinPay";

    // 创建订单
    public static void createOrder(String uniPinHost, @NonNull String payChannel) {
        // A null or empty host throws NullPointerException rather than reporting through the
        // callback, so callers must pass a host.
        if (TextUtils.isEmpty(uniPinHost)) {
            throw new NullPointerException(uniPinHost);
        }

        // Null when no payment is active, for example if it ended before a channel was picked.
        PayInfo payInfo = UnipinPayLauncher.getPayInfo();
        if (payInfo == null) {
            UnipinPayLauncher.notifyFailure(ResponseCodes.ERROR_PAY_FAILURE, "not found pay params");
            return;
        }

        // Built from https, the given host as authority and the single path segment payresult. It
        // is sent as the jump URL and also handed to the web page.
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(uniPinHost).appendPath("payresult");
        String payResultUrl = builder.build().toString();

        // Payment core and payment type are fixed; every other field comes from the PayInfo or the
        // chosen channel.
        final RequestOrder order = new RequestOrder().setAppKey(payInfo.appKey)
            .setSubId(payInfo.subId).setCpOrderId(payInfo.cpOrderId).setCurrency(payInfo.payCurrency)
            .setPaymentAmount(payInfo.payAmount).setPaymentChannel(payChannel)
            .setPaymentMcc(payInfo.mcc).setPaymentLevel(payInfo.level)
            .setPaymentCore("unipin").setProductId(payInfo.productId)
            .setRate(payInfo.rate).setDesc(payInfo.productName)
            .setJumpUrl(payResultUrl)
            .setPaymentType(PayInfo.PAY_TYPE_ONLINE);

        AccountInfo accountInfo = AccountHelper.getAccountInfo();
        RequestOrderCreateBody payload = new RequestOrderCreateBody(order, accountInfo);

        GcmEncryptResult result = DataParse.requestFormat(payload);
        // A null result means encryption is unavailable, so the payment fails before any request
        // is sent.
        if (result == null) {
            UnipinPayLauncher.notifyFailure(ResponseCodes.ERROR_PAY_FAILURE, "phone system environment exception. some encrypted type not support");
            return;
        }

        RequestFormat requestFormat = result.requestFormat;
        RetrofitHelper.create(OrderApi.class).createOrder(requestFormat).enqueue(new EncryptCB<CreateOrderResponse>(result.clearKey, result.clearIv) {

            private CreateOrderResponse response;

            @Override
            public void successful(boolean successful, int code, @Nullable CreateOrderResponse response) {
                this.response = response;
            }

            @Override
            public void end(int state, boolean successful) {
                // The failure state is reported as a network error.
                if (state == EncryptCB.STATE_FAILURE) {
                    notifyCreateOrderFailure(false, null);
                    return;
                }

                // A reply counts only if it has a non-empty order id; a null reply under any state
                // other than failure falls into the create-failure branch.
                boolean canOpenWebPage = response != null && !TextUtils.isEmpty(response.orderId);
                if (canOpenWebPage) {
                    // Set before storing, so both the session's response and the web page carry
                    // the result URL.
                    response.listenerUrl = payResultUrl;
                    UnipinPayLauncher.setOrderResponse(response);
                    openWebPage(response);
                } else {
                    notifyCreateOrderFailure(true, msg);
                }
            }
        });
    }

    private static void openWebPage(CreateOrderResponse orderResponse) {
        Activity activity = UnipinPayLauncher.getCurrentActivity();
        if (activity == null) {
            UnipinPayLauncher.notifyFailure(ResponseCodes.ERROR_ACTIVITY_DESTROY, "not found activity");
            return;
        }

        // The intent is built from the application context but started from the activity.
        Intent intent = new Intent(activity.getApplicationContext(), WebActivity.class);
        intent.putExtra("extra_url", orderResponse.url);
        intent.putExtra("extra_order_id", orderResponse.orderId);
        // Lowercased only when non-empty; null or empty passes through unchanged, which avoids
        // calling toLowerCase on null.
        intent.putExtra("extra_pay_result_url", TextUtils.isEmpty(orderResponse.listenerUrl) ? orderResponse.listenerUrl : orderResponse.listenerUrl.toLowerCase());
        activity.startActivity(intent);
        // Order creation is reported only after the page is launched, and this event keeps the
        // session active.
        PayResultInfo resultInfo = new PayResultInfo.Builder(orderResponse.orderId).setOrderCreatedTime(orderResponse.createTime).build();
        UnipinPayLauncher.notifyOrderCreated(resultInfo);
    }

    // 通知创建订单失败或网络错误
    private static void notifyCreateOrderFailure(boolean isFailOfCreateOrder, String message) {
        if (isFailOfCreateOrder) {
            String errorMessage;
            if (TextUtils.isEmpty(message)) {
                errorMessage = "create order failure";
            } else {
                errorMessage = "create order failure. " + message;
            }
            UnipinPayLauncher.notifyFailure(ResponseCodes.ERROR_PAY_FAILURE, errorMessage);
        } else {
            UnipinPayLauncher.notifyFailure(ResponseCodes.ERROR_PAY_FAILURE, "net error on create order");
        }
    }
}
