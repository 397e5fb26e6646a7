/*
 * Turns a result reported by the payment page into a callback on the active payment.
 */
package com.transsion.gamepay.onlinepay.flow;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.transsion.gamepay.ipay.PayResultInfo;
import com.transsion.gamepay.onlinepay.BuildInfo;
import com.transsion.gamepay.onlinepay.PayLauncherImpl;

/**
 * @noinspection StatementWithEmptyBody
 */
public class PageCallbackHandler {

    private static final String TAG = "PageCallPayback";
    private static final boolean DEBUG = BuildInfo.DEBUG_LOG;

    /**
     * Uses code 6003 with the page's text as message; like every failure it ends the session.
     */
    private void reportPageError(String message) {
        PayLauncherImpl.notifyError(6003, message);
    }

    /**
     * 处理 支付页面的 回调
     *
     * @param orderId       订单ID
     * @param stateInt      0 失败  1 支付中
     * @param failureStatus 失败原因
     */
    public void onPageResult(@Nullable String orderId, int stateInt, @Nullable String failureStatus) {
        // Without an order id a paying state is dropped but a failure is still reported. States
        // other than 0 and 1 are ignored in both branches.
        if (TextUtils.isEmpty(orderId)) {
            if (stateInt == 1) {
                // 页面没有orderId，但是提示支付中，忽略回调
            } else if (stateInt == 0) {
                reportPageError(failureStatus);
            }
            return;
        }

        // Reporting paying ends the session, so a later page result for this order is not
        // delivered.
        PayResultInfo payResultInfo = new PayResultInfo.Builder(orderId).build();
        if (stateInt == 1) {
            // 不需要判断订单状态，直接告知接口方支付中
            PayLauncherImpl.notifyPaying(payResultInfo);
        } else if (stateInt == 0) {
            reportPageError(failureStatus);
        }
    }

}
