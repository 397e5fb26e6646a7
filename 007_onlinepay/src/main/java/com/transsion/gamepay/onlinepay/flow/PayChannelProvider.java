/*
 * Fetches the payment channels for an amount and currency and opens the channel selection screen.
 * The request is encrypted and sent asynchronously. A non-empty reply is copied into the session's
 * ChannelCache and then passed to PaymentMethodActivity. Failures after the paymentCore check use
 * the no-supported-channel code.
 */
package com.transsion.gamepay.onlinepay.flow;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.RequestFormat;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamepay.ipay.ResponseCodes;
import com.transsion.gamepay.onlinepay.BuildInfo;
import com.transsion.gamepay.onlinepay.PayLauncherImpl;
import com.transsion.gamepay.onlinepay.api.ChannelListApi;
import com.transsion.gamepay.onlinepay.jsonbean.PayChannelInfo;
import com.transsion.gamepay.onlinepay.jsonbean.RequestChannelListBody;
import com.transsion.gamepay.onlinepay.ui.PaymentMethodActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 拉取支付渠道
 */
public class PayChannelProvider {

    private static final String TAG = "PayChannelProvider";
    private static final boolean DEBUG = BuildInfo.DEBUG_LOG;

    public static void fetchPayChannels(String paymentCore, final String payAmount, final String payCurrency) {
        // An empty paymentCore or a missing encryption is reported, which also ends the session.
        if (TextUtils.isEmpty(paymentCore)) { PayLauncherImpl.notifyError(ResponseCodes.ERROR_PAY_PARAMS_ILLEGAL, "paymentCore must not be empty"); return; }

        RequestChannelListBody bodyRequest = new RequestChannelListBody(payAmount, payCurrency, paymentCore);
        // Null means the device lacks the needed encryption, and no request is sent.
        GcmEncryptResult gcmEncryptResult = DataParse.requestFormat(bodyRequest);
        if (gcmEncryptResult == null) { PayLauncherImpl.notifyError(ResponseCodes.ERROR_NO_SUPPORTED_PAY_CHANNEL, "phone system environment exception. some encrypted type not support"); return; }
        RequestFormat requestFormat = gcmEncryptResult.requestFormat;

        RetrofitHelper.create(ChannelListApi.class).fetchChannels(requestFormat)
                .enqueue(new EncryptCB<List<PayChannelInfo>>(gcmEncryptResult.clearKey, gcmEncryptResult.clearIv) {
                    private List<PayChannelInfo> channels;

                    @Override
                    public void successful(boolean successful, int code, @Nullable List<PayChannelInfo> data) {
                        // Only stores the data; end decides what to report.
                        channels = data;
                    }

                    // The failure state is reported as a network error, and a null or empty list
                    // as no channel for the currency. Both use code 8001.
                    public void end(int state, boolean successful) {
                        if (state == EncryptCB.STATE_FAILURE) {
                            reportChannelError(false, payCurrency);
                            return;
                        }

                        int size = channels == null ? 0 : channels.size();
                        if (size <= 0) {
                            reportChannelError(true, payCurrency);
                            return;
                        }

                        // The session keeps its own copy before the page gets another copy through
                        // the intent.
                        PayLauncherImpl.setChannelList(channels);

                        openChannelPage(channels);
                    }
                });

    }

    /**
     * A missing activity ends the session with the activity-destroyed code. Channels are copied
     * into an ArrayList because the parcelable list extra needs one, and the activity itself is
     * the context.
     */
    private static void openChannelPage(List<PayChannelInfo> channels) {
        Activity activity = PayLauncherImpl.getCurrentActivity();
        if (activity == null) {
            PayLauncherImpl.notifyError(ResponseCodes.ERROR_ACTIVITY_DESTROY, "not found activity");
            return;
        }

        Intent intent = new Intent(activity, PaymentMethodActivity.class);
        intent.putParcelableArrayListExtra("extra_pay_channel_info", new ArrayList<>(channels));
        activity.startActivity(intent);
    }

    /**
     * Currency USD with an empty reply gives "not found support pay channel for USD currency"; a
     * network failure gives "net error".
     */
    private static void reportChannelError(boolean isBadRequest, String payCurrency) {
        if (isBadRequest) {
            PayLauncherImpl.notifyError(ResponseCodes.ERROR_NO_SUPPORTED_PAY_CHANNEL, "not found support pay channel for " + payCurrency + " currency");
        } else {
            PayLauncherImpl.notifyError(ResponseCodes.ERROR_NO_SUPPORTED_PAY_CHANNEL, "net error");
        }
    }
}
