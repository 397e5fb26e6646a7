package com.transsion.gamepay.onlinepay.flow;

/**
 * @noinspection ALL
 */
public @interface PayFailReason {
    /**
     * 原因：关闭了 WebActivity
     */
    String CAUSE_WEBVIEW_CLOSED = "pay fail cause by CLOSE WEB_VIEW_ACTIVITY";

    /**
     * 原因：关闭了 支付渠道选择页面
     */
    String CAUSE_CHANNEL_CLOSED = "pay fail cause by CLOSE PAY_CHANNEL_ACTIVITY";

    /**
     * 原因：支付超时。
     */
    String CAUSE_OVERTIME = "pay fail cause by PAYMENT OVERTIME";

}
