package com.transsion.gamepay.core.bean;

import androidx.annotation.Keep;

/**
 * Payment verification result; status uses the STATE_ codes below and may be null.
 */
@Keep
public class PaymentVerifyResponse {

    /**
     * Same 0-2 meaning as OrderInfo's payStatus, plus 3 for a payment still in progress.
     */
    public static final int STATE_UNPAID = 0;

    public static final int STATE_PAY_FAIL = 1;

    public static final int STATE_PAID = 2;

    public static final int STATE_PAYING = 3;

    /**
     * Order payment status:
     * <p>
     * <code> 0: Unpaid</code>
     * <p>
     * <code> 1: Payment failed</code>
     * <p>
     * <code> 2: Paid</code>
     * <p>
     * <code> 3: Paying</code>
     */
    public Integer status;

    /**
     * @noinspection unused
     */
    public String statusCode;

    /**
     * @noinspection unused
     */
    public String completeTime;

    /**
     * @noinspection unused
     */
    public String paymentChannel;

    /**
     * @noinspection unused
     */
    public Integer paymentType;

    /**
     * completeTime is printed without quotes, unlike the other strings.
     */
    @Override
    public String toString() {
        return "PaymentVerifyResponse{" +
                "status=" + status +
                ", statusCode='" + statusCode + '\'' +
                ", completeTime=" + completeTime +
                ", paymentChannel='" + paymentChannel + '\'' +
                ", paymentType=" + paymentType +
                '}';
    }
}
