/*
 * Creates the server order for the chosen channel and opens the web payment page. startOrder reads
 * PayInfo from the active session, builds an encrypted order request and sends it asynchronously.
 * The callback stores the response in the session, starts WebActivity and only then reports
 * order-created. Each failure goes through PayLauncherImpl.notifyError, which ends the session.
 */
package com.transsion.gamepay.onlinepay.flow;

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
import com.transsion.gamepay.onlinepay.BuildInfo;
import com.transsion.gamepay.onlinepay.PayLauncherImpl;
import com.transsion.gamepay.onlinepay.api.OrderCreateApi;
import com.transsion.gamepay.onlinepay.jsonbean.CreateOrderResponse;
import com.transsion.gamepay.onlinepay.jsonbean.RequestOrder;
import com.transsion.gamepay.onlinepay.jsonbean.RequestOrderCreateBody;
import com.transsion.gamepay.onlinepay.ui.WebActivity;

/**
 * 下单
 */
public class OrderFlow {

    private static final String TAG = "OnlinePay";
    private static final boolean DEBUG = BuildInfo.DEBUG_LOG;

    /**
     * 开始下单
     */
    public static void startOrder(@NonNull String host, @NonNull String paymentChannel) {
        // A null or empty host throws at once, even though the host is only used for the unipin
        // payment core.
        if (TextUtils.isEmpty(host)) throw new NullPointerException(host);

        PayInfo payInfo = PayLauncherImpl.getPayInfo();
        if (payInfo == null) {
            PayLauncherImpl.notifyError(ResponseCodes.ERROR_PAY_FAILURE, "not found pay params");
            return;
        }

        // The page returns here when payment finishes; the same value is later lowercased and
        // given to WebActivity as the URL to watch. For unipin it is https with the given host and
        // the path payresult, otherwise https with a fixed authority and the same path.
        final String resultUrl;
        if ("unipin".equals(payInfo.paymentCore)) {
            resultUrl = new Uri.Builder()
                    .scheme("https")
                    .authority(host)
                    .appendPath("payresult")
                    .build()
                    .toString();
        } else {
            resultUrl = new Uri.Builder()
                    .scheme("https")
                    .authority("com.transsion.gamepay")
                    .appendPath("payresult")
                    .build()
                    .toString();
        }

        // Every field comes from the session's PayInfo except the chosen channel, the result URL
        // and the pay type, which is always online.
        RequestOrder requestOrder = new RequestOrder()
                .setAppKey(payInfo.appKey)
                .setSubId(payInfo.subId)
                .setCpOrderId(payInfo.cpOrderId)
                .setCurrency(payInfo.payCurrency)
                .setPaymentAmount(payInfo.payAmount)
                .setPaymentChannel(paymentChannel)
                .setPaymentMcc(payInfo.mcc)
                .setPaymentLevel(payInfo.level)
                .setPaymentCountryCode(payInfo.countryCode)
                .setPaymentCore(payInfo.paymentCore)
                .setProductId(payInfo.productId)
                .setRate(payInfo.rate)
                .setDesc(payInfo.productName)
                .setJumpUrl(resultUrl)
                .setPaymentType(PayInfo.PAY_TYPE_ONLINE);

        AccountInfo accountInfo = AccountHelper.getAccountInfo();

        // A null result means the device could not perform the required encryption; nothing is
        // sent and the session ends.
        GcmEncryptResult gcmResult = DataParse
                .requestFormat(new RequestOrderCreateBody(requestOrder, accountInfo));
        if (gcmResult == null) {
            PayLauncherImpl.notifyError(ResponseCodes.ERROR_PAY_FAILURE, "phone system environment exception. some encrypted type not support");
            return;
        }

        RequestFormat requestFormat = gcmResult.requestFormat;
        OrderCreateApi api = RetrofitHelper.create(OrderCreateApi.class);
        api.createOrder(requestFormat)
                .enqueue(new EncryptCB<CreateOrderResponse>(gcmResult.clearKey, gcmResult.clearIv) {
                    private CreateOrderResponse response;

                    @Override
                    public void successful(boolean successful, int code, @Nullable CreateOrderResponse data) {
                        // Only stores the data; end makes the decision and reports.
                        response = data;
                    }

                    // The failure state is reported as a network error. A missing response or an
                    // empty order id is reported with the server message. Both use code 6002.
                    public void end(final int state, boolean successful) {
                        if (state == EncryptCB.STATE_FAILURE) {
                            reportCreateOrderError(false, null);
                            return;
                        }

                        CreateOrderResponse resp = response;
                        if (resp == null || TextUtils.isEmpty(resp.orderId)) {
                            reportCreateOrderError(true, super.msg);
                            return;
                        }

                        // 显示h5支付页面
                        resp.listenerUrl = resultUrl;
                        // The result URL is put on the response before storing it, so
                        // openWebPayment reads it back from the same object.
                        PayLauncherImpl.setOrderResponse(resp);
                        openWebPayment(response);
                    }
                });
    }

    /**
     * A missing activity ends the session with the activity-destroyed code and no page is shown.
     * The intent carries the page URL, the order id and the lowercased result URL; a null or empty
     * result URL is passed unchanged.
     */
    private static void openWebPayment(CreateOrderResponse resp) {
        Activity activity = PayLauncherImpl.getCurrentActivity();
        if (activity == null) {
            PayLauncherImpl.notifyError(ResponseCodes.ERROR_ACTIVITY_DESTROY, "not found activity");
            return;

        }

        Intent intent = new Intent(activity.getApplicationContext(), WebActivity.class);
        intent.putExtra("extra_url", resp.url);
        intent.putExtra("extra_order_id", resp.orderId);
        String listenerUrl = resp.listenerUrl;
        if (!TextUtils.isEmpty(listenerUrl)) {
            listenerUrl = listenerUrl.toLowerCase();
        }
        intent.putExtra("extra_pay_result_url", listenerUrl);
        activity.startActivity(intent);

        // Order-created is reported only after the page is started, and it leaves the session open
        // for the page's own result.
        PayResultInfo payResultInfo = new PayResultInfo.Builder(resp.orderId)
                .setOrderCreatedTime(resp.createTime).build();
        PayLauncherImpl.notifyOrderCreated(payResultInfo);
    }

    /**
     * For a bad request the message is "create order failure", with ". " and the cause added when
     * one is given: cause "timeout" gives "create order failure. timeout". Otherwise a fixed
     * network message is used.
     */
    private static void reportCreateOrderError(boolean isBadRequest, String cause) {
        if (isBadRequest) {
            String msg = TextUtils.isEmpty(cause) ? "create order failure" : ("create order failure. " + cause);
            PayLauncherImpl.notifyError(ResponseCodes.ERROR_PAY_FAILURE, msg);
        } else {
            PayLauncherImpl.notifyError(ResponseCodes.ERROR_PAY_FAILURE, "net error on create order");
        }
    }
}
