package com.transsion.gamepay.core.track;

import com.transsion.gamepay.core.PayParams;

/**
 * Listeners get pay events when their stored flag contains FLAG_PAY_PROCESS.
 */
public interface PayProcessTracker {
    /**
     * 支付过程开始
     * @param payParams 参数
     */
    void onPayProcessStart(PayParams payParams);

    /**
     * 支付过程结果
     * @param payParams 参数
     * @param success 结果成功失败
     * @param errorCode 错误码
     */
    void onPayProcessResult(PayParams payParams, boolean success, int errorCode);
}
