/*
 * Annotation type used as a holder of failure messages for timeout and for the user closing the
 * web or channel page.
 */
package com.transsion.gamepay.unipin.flow;

public @interface FailCause {

    // 支付超时
    String PAY_TIMEOUT = "pay fail cause by PAYMENT OVERTIME";

    // 用户关闭webview页面
    String CLOSE_WEB_PAGE = "pay fail cause by CLOSE WEB_VIEW_ACTIVITY";

    // 用户关闭支付渠道页面
    String CLOSE_CHANNEL_PAGE = "pay fail cause by CLOSE PAY_CHANNEL_ACTIVITY";
}
