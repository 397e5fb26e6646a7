/*
 * Fetches the pay channels for the current payment and opens the channel picker.
 * requestChannelList encrypts the request and posts it asynchronously. The callback stores the
 * parsed list in successful and decides in end. A failure state or an empty list ends the payment
 * through UnipinPayLauncher.notifyFailure. A non-empty list is cached in the session and passed to
 * UnipinPayChannelActivity.
 */
package com.transsion.gamepay.unipin.flow;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.RequestFormat;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamepay.ipay.ResponseCodes;
import com.transsion.gamepay.unipin.BuildInfo;
import com.transsion.gamepay.unipin.UnipinPayLauncher;
import com.transsion.gamepay.unipin.api.ChannelApi;
import com.transsion.gamepay.unipin.jsonbean.PayChannelInfo;
import com.transsion.gamepay.unipin.jsonbean.RequestChannelListBody;
import com.transsion.gamepay.unipin.ui.UnipinPayChannelActivity;

import java.util.ArrayList;
import java.util.List;

public class ChannelFlow {

    private static final boolean DEBUG = BuildInfo.ENABLE_LOG;
    private static final String LOG_TAG = "UnipinPay";

    public static void requestChannelList(String amount, final String currency) {
        RequestChannelListBody requestChannelListBody = new RequestChannelListBody(amount, currency, "unipin");
        GcmEncryptResult result = DataParse.requestFormat(requestChannelListBody);
        // A null result means the request could not be encrypted on this device, so the payment
        // fails before any network call.
        if (result == null) { UnipinPayLauncher.notifyFailure(ResponseCodes.ERROR_NO_SUPPORTED_PAY_CHANNEL, "phone system environment exception. some encrypted type not support"); return; }
        RequestFormat requestFormat = result.requestFormat;
        RetrofitHelper.create(ChannelApi.class).getChannelList(requestFormat).enqueue(new EncryptCB<List<PayChannelInfo>>(result.clearKey, result.clearIv) {

            private List<PayChannelInfo> channels;

            @Override
            public void successful(boolean successful, int code, @Nullable List<PayChannelInfo> response) {
                // Only stored here, because end makes the decision; the response may be null.
                this.channels = response;
            }

            @Override
            public void end(int state, boolean successful) {
                // The failure state becomes the network-error message.
                if (state == EncryptCB.STATE_FAILURE) {
                    notifyChannelError(false, currency);
                    return;
                }

                // Any state other than failure with a null or empty list, such as a reply holding
                // zero channels, is reported as no channel for the currency.
                boolean hasChannel = this.channels != null && this.channels.size() > 0;
                if (hasChannel) {
                    // The session gets its own copy before the page opens; the intent gets another
                    // copy.
                    UnipinPayLauncher.setChannelCache(this.channels);
                    openChannelPage(this.channels);
                } else {
                    notifyChannelError(true, currency);
                }
            }
        });
    }

    private static void openChannelPage(List<PayChannelInfo> channels) {
        // A null activity ends the payment with ERROR_ACTIVITY_DESTROY instead of starting the
        // page.
        Activity activity = UnipinPayLauncher.getCurrentActivity();
        if (activity == null) {
            UnipinPayLauncher.notifyFailure(ResponseCodes.ERROR_ACTIVITY_DESTROY, "not found activity");
            return;
        }
        Intent intent = new Intent(activity, UnipinPayChannelActivity.class);
        // putParcelableArrayListExtra needs an ArrayList, so the list is copied into one.
        intent.putParcelableArrayListExtra("extra_pay_channel_info", new ArrayList<>(channels));
        activity.startActivity(intent);
    }
    // 通知获取支付渠道失败
    private static void notifyChannelError(boolean isFailOfGetChannel, String currency) {
        if (isFailOfGetChannel) {
            UnipinPayLauncher.notifyFailure(ResponseCodes.ERROR_NO_SUPPORTED_PAY_CHANNEL, "not found support pay channel for " + currency + " currency");
        } else {
            UnipinPayLauncher.notifyFailure(ResponseCodes.ERROR_NO_SUPPORTED_PAY_CHANNEL, "net error");
        }
    }
}
