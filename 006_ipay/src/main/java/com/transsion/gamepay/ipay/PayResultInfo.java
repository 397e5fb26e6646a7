/*
 * Holds the immutable outcome data for one payment attempt, built through the nested Builder whose
 * only required value is the order id. Pay type, status and both creation times are boxed Integer
 * or Long values, so each can stay null until it is known. newBuilder turns an instance back into
 * a pre-filled builder, so an updated result, such as one with a new status, is derived without
 * changing the original. equals, hashCode and toString all cover the same ten fields.
 */
package com.transsion.gamepay.ipay;

import java.util.Objects;

/**
 * Pay Result information corresponds to {@link PayInfo}.
 *
 */

public class PayResultInfo {

    /**
     * Int status values 0 through 3. Stored in the Integer payStatus they autobox; comparing a
     * boxed payStatus with these constants using == unboxes it, which throws NullPointerException
     * when payStatus is null.
     */
    public static final int PAY_STATE_NOT_PAY = 0; // 未确定支付结果 || 未支付状态
    public static final int PAY_STATE_PAY_FAILURE = 1; // 支付失败
    public static final int PAY_STATE_PAY_SUCCESS = 2; // 支付成功
    public static final int PAY_STATE_PAY_ING = 3; // 支付中状态

    public final String orderId;
    public final String coreOrderId;
    /**
     * A null here means the value was never set; newBuilder passes these straight through, so
     * nulls survive a copy.
     */
    public final Integer payType;
    public final String payChannel;
    public final String extra;
    /**
     * The error code is a String here, unlike the int errorCode that PayCallback.payFailure
     * receives and the int constants in ResponseCodes.
     */
    public final String errorCode;
    public final String errorMsg;
    public final Integer payStatus;
    public final Long orderCreatedTime;
    public final Long coreOrderCreatedTime;

    /**
     * Reachable only through Builder.build; copies all ten builder values without validation.
     */
    private PayResultInfo(Builder builder) {
        this.orderId = builder.orderId;
        this.coreOrderId = builder.coreOrderId;
        this.payType = builder.payType;
        this.payChannel = builder.payChannel;
        this.payStatus = builder.payStatus;
        this.orderCreatedTime = builder.orderCreatedTime;
        this.coreOrderCreatedTime = builder.coreOrderCreatedTime;
        this.errorCode = builder.errorCode;
        this.errorMsg = builder.errorMsg;
        this.extra = builder.extra;
    }

    /**
     * Copies the nine optional values onto a new Builder(orderId). For example,
     * r.newBuilder().setPayStatus(PAY_STATE_PAY_SUCCESS).build() gives a copy that differs from r
     * only in payStatus.
     */
    public Builder newBuilder() {
        return new Builder(orderId)
                .setCoreOrderId(coreOrderId)
                .setPayType(payType)
                .setPayChannel(payChannel)
                .setOrderCreatedTime(orderCreatedTime)
                .setCoreOrderCreatedTime(coreOrderCreatedTime)
                .setErrorMsg(errorMsg)
                .setErrorCode(errorCode)
                .setPayStatus(payStatus)
                .setExtra(extra);
    }

    public static class Builder {

        private final String orderId;
        private String coreOrderId;
        private Integer payType;
        private String payChannel;
        private Integer payStatus;
        private String errorCode;
        private String errorMsg;
        private String extra;
        private Long orderCreatedTime;
        private Long coreOrderCreatedTime;

        /**
         * orderId is the one value fixed at construction; nothing checks it, so it may be null.
         */
        public Builder(String orderId) {
            this.orderId = orderId;
        }

        public Builder setCoreOrderId(String coreOrderId) {
            this.coreOrderId = coreOrderId;
            return this;
        }

        public Builder setPayType(Integer payType) {
            this.payType = payType;
            return this;
        }

        public Builder setPayChannel(String payChannel) {
            this.payChannel = payChannel;
            return this;
        }

        public Builder setPayStatus(Integer payStatus) {
            this.payStatus = payStatus;
            return this;
        }

        public Builder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setOrderCreatedTime(Long orderCreatedTime) {
            this.orderCreatedTime = orderCreatedTime;
            return this;
        }

        public Builder setCoreOrderCreatedTime(Long coreOrderCreatedTime) {
            this.coreOrderCreatedTime = coreOrderCreatedTime;
            return this;
        }

        /**
         * Each call creates a new instance from the builder's current state.
         */
        public PayResultInfo build() {
            return new PayResultInfo(this);
        }
    }

    /**
     * Objects.equals accepts nulls on both sides and compares the boxed numbers by value, so two
     * separately boxed Long times with the same value match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PayResultInfo that = (PayResultInfo) o;
        return Objects.equals(orderId, that.orderId) &&
                Objects.equals(coreOrderId, that.coreOrderId) &&
                Objects.equals(payType, that.payType) &&
                Objects.equals(payChannel, that.payChannel) &&
                Objects.equals(extra, that.extra) &&
                Objects.equals(errorCode, that.errorCode) &&
                Objects.equals(errorMsg, that.errorMsg) &&
                Objects.equals(payStatus, that.payStatus) &&
                Objects.equals(orderCreatedTime, that.orderCreatedTime) &&
                Objects.equals(coreOrderCreatedTime, that.coreOrderCreatedTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderId, coreOrderId, payType, payChannel, extra, errorCode, errorMsg, payStatus, orderCreatedTime, coreOrderCreatedTime);
    }

    /**
     * String fields are wrapped in single quotes and numbers and times are not, so a null string
     * prints as 'null' and a null number as null.
     */
    @Override
    public String toString() {
        return "PayResultInfo{" +
                "orderId='" + orderId + '\'' +
                ", coreOrderId='" + coreOrderId + '\'' +
                ", payType=" + payType +
                ", payChannel='" + payChannel + '\'' +
                ", extra='" + extra + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", payStatus=" + payStatus +
                ", orderCreatedTime=" + orderCreatedTime +
                ", coreOrderCreatedTime=" + coreOrderCreatedTime +
                '}';
    }
}
