/*
 * Mutable record of one payment order, holding ids, product details, payment method, amount and
 * currency, creation time, status, error code and extra values. The PAY_STATE_* constants are the
 * values stored in paymentStatus, and PAY_TYPE_* those of paymentType. OrderVerifier writes
 * paymentStatus as PAY_STATE_PAY_SUCCESS or PAY_STATE_PAY_FAILURE from the server's answer, and
 * PayResultNotifier reads errorCode when reporting a failure. clone() gives a field-for-field copy
 * that can be changed without touching the original.
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;

/**
 * A record of payment order.
 *
 */
public class OrderRecord implements Cloneable {

    /**
     * paymentStatus is an int, so a newly constructed record holds 0 and reads as
     * PAY_STATE_NOT_PAY until it is set.
     */
    public static final int PAY_STATE_NOT_PAY = 0;
    public static final int PAY_STATE_PAY_FAILURE = 1;
    public static final int PAY_STATE_PAY_SUCCESS = 2;
    public static final int PAY_STATE_PAY_ING = 3;
    public static final int PAY_STATE_ORDER_CREATE = 4;
    public static final int PAY_STATE_PAY_START = 5;
    /**
     * paymentType is a boxed Integer, so besides these two values it can be null when no type is
     * known. OrderVerifier keeps the old value on failure when the server sends none.
     */
    public static final int PAY_TYPE_ONLINE = 1;
    public static final int PAY_TYPE_MSG = 2;

    public String orderId;
    public String supplementId;
    /** aries-order-id */
    public String ariesOrderId;
    /** cp-order-id */
    public String cpOrderId;
    /** game-app-key */
    public String appKey;
    public String subId;

    public String productId;
    /** cp-product-id */
    public String cpProductId;
    /** product name */
    public String productName;
    /** product desc */
    public String productDesc;

    /** 充值方式 1.线上支付 2.短信支付 */
    public Integer paymentType;
    /** 最终选中代扣渠道 */
    public String paymentChannel;
    /** 充值金额 */
    public String paymentAmount;
    /** 货币code*/
    public String paymentCurrency;

    /** 发起充值时间（订单创建时间） */
    public long createTime;
    /** 支付状态 */
    public int paymentStatus;
    /** errorCode See {@linkplain #paymentStatus} ErrorCode */
    public String errorCode;

    public String paymentLevel;
    /** 渠道方标识 */
    public String channelFrom;
    public String paymentMcc;
    public String extra;
    /**
     * ariesCallbackTime is a boxed Long, so null means no value, while createTime is a primitive
     * that defaults to 0.
     */
    public Long ariesCallbackTime;
    public String net;

    @NonNull
    @Override
    public OrderRecord clone() {
        try {
            // Every field is a primitive, a String or a boxed number, and those objects cannot be
            // changed. The shallow copy from super.clone() can therefore be edited on its own, as
            // OrderVerifier does to status fields. The catch branch assigns the same 23 fields by
            // hand.
            return (OrderRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            OrderRecord child = new OrderRecord();
            child.orderId = orderId;
            child.supplementId = supplementId;
            child.ariesOrderId = ariesOrderId;
            child.cpOrderId = cpOrderId;
            child.appKey = appKey;
            child.subId = subId;

            child.productId = productId;
            child.cpProductId = cpProductId;
            child.productName = productName;
            child.productDesc = productDesc;

            child.paymentType = paymentType;
            child.paymentChannel = paymentChannel;
            child.paymentAmount = paymentAmount;
            child.paymentCurrency = paymentCurrency;

            child.createTime = createTime;
            child.paymentStatus = paymentStatus;
            child.errorCode = errorCode;

            child.paymentLevel = paymentLevel;
            child.channelFrom = channelFrom;
            child.paymentMcc = paymentMcc;

            child.extra = extra;
            child.ariesCallbackTime = ariesCallbackTime;
            child.net = net;
            return child;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "OrderRecord{" +
                "orderId='" + orderId + '\'' +
                ", supplementId='" + supplementId + '\'' +
                ", ariesOrderId='" + ariesOrderId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", subId='" + subId + '\'' +
                ", productId='" + productId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", paymentType=" + paymentType +
                ", paymentChannel='" + paymentChannel + '\'' +
                ", paymentAmount='" + paymentAmount + '\'' +
                ", paymentCurrency='" + paymentCurrency + '\'' +
                ", createTime=" + createTime +
                ", paymentStatus=" + paymentStatus +
                ", errorCode='" + errorCode + '\'' +
                ", paymentLevel='" + paymentLevel + '\'' +
                ", channelFrom='" + channelFrom + '\'' +
                ", paymentMcc='" + paymentMcc + '\'' +
                ", extra='" + extra + '\'' +
                ", ariesCallbackTime=" + ariesCallbackTime +
                ", net='" + net + '\'' +
                '}';
    }

}
