/*
 * Immutable record of one order: identifiers, product details, payment type, channel, amount,
 * level and mcc, pay status, error code and an extra string, each set once by the constructor. The
 * STATE_ and PAY_TYPE_ constants name values for payStatus and paymentType, but nothing here
 * checks them. toString prints every field for logs.
 */
package com.transsion.gamepay.core.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class OrderInfo {

    /**
     * payStatus numbering runs from 0 to 2; PaymentVerifyResponse uses the same values and adds 3
     * for paying.
     */
    public static final int STATE_NOT_PAY = 0;

    public static final int STATE_PAY_FAILURE = 1;

    public static final int STATE_PAY_SUCCESS = 2;

    /**
     * 2 is also the paymentType value PaymentFlow.onPaid checks on a result before it reports
     * success at once.
     */
    public static final int PAY_TYPE_MSG = 1; // Message single purchase

    public static final int PAY_TYPE_ONLINE = 2; // Online purchase

    /**
     * @noinspection unused
     */
    public final String orderId;

    /**
     * @noinspection unused
     */
    public final String supplementId;

    /**
     * @noinspection unused
     */
    public final String customizeOrderId;

    /**
     * @noinspection unused
     */
    public final String productId;

    /**
     * @noinspection unused
     */
    public final String customizeProductId;

    /**
     * @noinspection unused
     */
    public final String productName;

    /**
     * @noinspection unused
     */
    public final String productDesc;

    /**
     * @noinspection unused
     */
    public final Integer paymentType;

    /**
     * @noinspection unused
     */
    public final String paymentChannel;

    /**
     * @noinspection unused
     */
    public final String paymentAmount;

    /**
     * @noinspection unused
     */
    public final String paymentLevel;

    /**
     * @noinspection unused
     */
    public final String paymentMcc;

    /**
     * @noinspection unused
     */
    public final int payStatus;

    /**
     * @noinspection unused
     */
    public final Integer errorCode;

    public final String extra;

    /**
     * Arguments go in order onto the fields of the same names; paymentType and errorCode are boxed
     * and may be null, while payStatus is primitive and always holds a value.
     */
    public OrderInfo(
            String orderId,
            String supplementId,
            String customizeOrderId,
            String productId,
            String customizeProductId,
            String productName,
            String productDesc,
            Integer paymentType,
            String paymentChannel,
            String paymentAmount,
            String paymentLevel,
            String paymentMcc,
            int payStatus,
            Integer errorCode,
            String extra) {
        this.orderId = orderId;
        this.supplementId = supplementId;
        this.customizeOrderId = customizeOrderId;
        this.productId = productId;
        this.customizeProductId = customizeProductId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.paymentType = paymentType;
        this.paymentChannel = paymentChannel;
        this.paymentAmount = paymentAmount;
        this.paymentLevel = paymentLevel;
        this.paymentMcc = paymentMcc;
        this.payStatus = payStatus;
        this.errorCode = errorCode;
        this.extra = extra;
    }

    @NonNull
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, e.g. orderId='A1',
        // payStatus=2; a null string still appears quoted as 'null', while a null Integer appears
        // as bare null.
        return "OrderInfo{" +
                "orderId='" + orderId + '\'' +
                ", supplementId='" + supplementId + '\'' +
                ", customizeOrderId='" + customizeOrderId + '\'' +
                ", productId='" + productId + '\'' +
                ", customizeProductId='" + customizeProductId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", paymentType=" + paymentType +
                ", paymentChannel='" + paymentChannel + '\'' +
                ", paymentAmount='" + paymentAmount + '\'' +
                ", paymentLevel='" + paymentLevel + '\'' +
                ", paymentMcc='" + paymentMcc + '\'' +
                ", payStatus=" + payStatus +
                ", errorCode=" + errorCode +
                ", extra='" + extra + '\'' +
                '}';
    }

}
