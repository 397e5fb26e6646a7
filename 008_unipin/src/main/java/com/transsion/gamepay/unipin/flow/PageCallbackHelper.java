/*
 * Turns a page result into a launcher event. Status 1 with an order id reports paying, which ends
 * the session. Status 0 reports failure code 6003 with the page message, whether or not an order
 * id is present. Status 1 without an order id, and any other status, are ignored.
 */
package com.transsion.gamepay.unipin.flow;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.transsion.gamepay.ipay.PayResultInfo;
import com.transsion.gamepay.unipin.BuildInfo;
import com.transsion.gamepay.unipin.UnipinPayLauncher;

public class PageCallbackHelper {

    private static final boolean DEBUG = BuildInfo.ENABLE_LOG;
    private static final String LOG_TAG = "PageCallPayback";

    private void notifyPageError(String message) {
        UnipinPayLauncher.notifyFailure(6003, message);
    }

    public void onPageResult(@Nullable String orderId, int resultStatus, @Nullable String resultMsg) {
        if (TextUtils.isEmpty(orderId)) {
            if (resultStatus == 1) {
                // do nothing
            } else if (resultStatus == 0) {
                notifyPageError(resultMsg);
            }
            return;
        }

        PayResultInfo resultInfo = new PayResultInfo.Builder(orderId).build();
        if (resultStatus == 1) {
            // 页面回调成功，通知支付中
            UnipinPayLauncher.notifyPaying(resultInfo);
        } else if (resultStatus == 0) {
            notifyPageError(resultMsg);
        }
    }
}
