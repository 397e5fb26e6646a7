/*
 * Holds an immutable set of payment request parameters. Every field is a string except the
 * SupportPayTypes set, and instances are made through the nested Builder. The Builder constructor
 * takes the five required values: app key, sub id, supported pay types, currency and amount. Every
 * other value is optional, is set through chained setters, and stays null when unset. The two
 * newBuilder methods turn an instance back into a builder, either unchanged or with a different
 * SupportPayTypes, so callers derive modified copies instead of changing fields. Value-based
 * equals and hashCode let instances be compared and used as keys, and toString gives a readable
 * dump for logs.
 */
package com.transsion.gamepay.ipay;

import java.util.Objects;

public class PayInfo {

    /**
     * Pay-type codes are plain ints, the same element type that SupportPayTypes.isSupport takes.
     */
    public static final int PAY_TYPE_ONLINE = 1; // 在线付款
    public static final int PAY_TYPE_MSG = 2; // 发短信付款
    
    /**
     * Each field is public final and assigned once from the builder; amounts and rate are kept as
     * strings, so this class does no numeric parsing or range checking.
     */
    public final String traceId;
    public final String appKey;
    public final String subId;
    /**
     * The only non-string field: the set of pay types this request allows, which
     * newBuilder(SupportPayTypes) can replace.
     */
    public final SupportPayTypes supportPayTypes;
    public final String payCurrency;
    public final String payAmount;
    public final String cpOrderId;
    public final String userInfo;
    public final String cpUserId;
    public final String dollarPayAmount;
    public final String preferencePayChannel;
    public final String countryCode;
    public final String paymentCore;
    public final String productId;
    public final String productName;
    public final String rate;
    public final String mcc;
    public final String level;
    public final String supplementId;
    public final String extra;
    
    /**
     * Protected, so subclasses as well as Builder.build can call it; copies each of the builder's
     * twenty values without any checks, so nulls pass straight through.
     */
    protected PayInfo(Builder builder) {
        this.appKey = builder.appKey;
        this.subId = builder.subId;
        this.supportPayTypes = builder.supportPayTypes;
        this.payCurrency = builder.payCurrency;
        this.payAmount = builder.payAmount;
        this.cpOrderId = builder.cpOrderId;
        this.userInfo = builder.userInfo;
        this.cpUserId = builder.cpUserId;
        this.dollarPayAmount = builder.dollarPayAmount;
        this.preferencePayChannel = builder.preferencePayChannel;
        this.countryCode = builder.countryCode;
        this.productId = builder.productId;
        this.productName = builder.productName;
        this.rate = builder.rate;
        this.mcc = builder.mcc;
        this.traceId = builder.traceId;
        this.level = builder.level;
        this.supplementId = builder.supplementId;
        this.paymentCore = builder.paymentCore;
        this.extra = builder.extra;
    }

    /**
     * Rebuilds a builder from all twenty fields: the five required ones go to the constructor and
     * the fifteen optional ones through setters. Calling build() on the result without further
     * changes gives a new PayInfo equal to this one.
     */
    public Builder newBuilder() {
        return new Builder(appKey, subId, supportPayTypes,payCurrency,payAmount)
                .setCpOrderId(cpOrderId)
                .setUserInfo(userInfo)
                .setCpUserId(cpUserId)
                .setCountryCode(countryCode)
                .setDollarPayAmount(dollarPayAmount)
                .setPreferencePayChannel(preferencePayChannel)
                .setProductId(productId)
                .setRate(rate)
                .setMcc(mcc)
                .setTraceId(traceId)
                .setSupplementId(supplementId)
                .setPaymentCore(paymentCore)
                .setLevel(level)
                .setProductName(productName)
                .setExtra(extra);
    }

    /**
     * Same copy as newBuilder() except that the supported pay types come from payTypes, such as a
     * set returned by SupportPayTypes.mix; payTypes is stored without a null check and every other
     * field carries over unchanged.
     */
    public Builder newBuilder(SupportPayTypes payTypes) {
        return new Builder(appKey, subId, payTypes, payCurrency, payAmount)
                .setCpOrderId(cpOrderId)
                .setUserInfo(userInfo)
                .setCpUserId(cpUserId)
                .setMcc(mcc)
                .setTraceId(traceId)
                .setLevel(level)
                .setCountryCode(countryCode)
                .setDollarPayAmount(dollarPayAmount)
                .setPreferencePayChannel(preferencePayChannel)
                .setProductId(productId)
                .setRate(rate)
                .setSupplementId(supplementId)
                .setPaymentCore(paymentCore)
                .setProductName(productName)
                .setExtra(extra);
    }

    /**
     * Mutable, chainable staging area for PayInfo: the five final fields are fixed at construction
     * and the rest default to null. Each setter overwrites any earlier value and returns the same
     * builder, so setters may be called in any order.
     */
    public static class Builder {
        private final String appKey;
        private final String subId;
        private final SupportPayTypes supportPayTypes;
        private final String payCurrency;
        private final String payAmount;
        private String userInfo;
        private String traceId;
        private String cpOrderId;
        private String cpUserId;
        private String dollarPayAmount;
        private String preferencePayChannel;
        private String countryCode;
        private String productId;
        private String rate;
        private String productName;
        private String mcc;
        private String level;
        private String supplementId;
        private String paymentCore;
        private String extra;

        /**
         * Takes the values that cannot change later on this builder; none is validated, so a null
         * currency or amount reaches the built PayInfo untouched.
         */
        public Builder(String appKey, String subId, SupportPayTypes supportPayTypes, String payCurrency, String payAmount) {
            this.appKey = appKey;
            this.subId = subId;
            this.supportPayTypes = supportPayTypes;
            this.payCurrency = payCurrency;
            this.payAmount = payAmount;
        }

        public Builder setUserInfo(String userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setTraceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public Builder setDollarPayAmount(String dollarPayAmount) {
            this.dollarPayAmount = dollarPayAmount;
            return this;
        }

        public Builder setPreferencePayChannel(String preferencePayChannel) {
            this.preferencePayChannel = preferencePayChannel;
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setCpOrderId(String cpOrderId) {
            this.cpOrderId = cpOrderId;
            return this;
        }

        public Builder setCpUserId(String cpUserId) {
            this.cpUserId = cpUserId;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setRate(String rate) {
            this.rate = rate;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setMcc(String mcc) {
            this.mcc = mcc;
            return this;
        }

        public Builder setLevel(String level) {
            this.level = level;
            return this;
        }

        public Builder setSupplementId(String supplementId) {
            this.supplementId = supplementId;
            return this;
        }

        /**
         * May be called more than once; each call makes a new PayInfo from the builder's current
         * values, so setter calls made afterwards do not affect instances already built.
         */
        public PayInfo build() {
            return new PayInfo(this);
        }

        /**
         * Chains like the other setters even though it is declared after build; both newBuilder
         * methods call it, so paymentCore survives a rebuild.
         */
        public Builder setPaymentCore(String paymentCore) {
            this.paymentCore = paymentCore;
            return this;
        }
    }

    /**
     * Compares field by field with Objects.equals, so two nulls match and supportPayTypes is
     * compared through SupportPayTypes.equals; the getClass test means a subclass instance never
     * equals a plain PayInfo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PayInfo payInfo = (PayInfo) o;
        return Objects.equals(traceId, payInfo.traceId) &&
                Objects.equals(appKey, payInfo.appKey) &&
                Objects.equals(subId, payInfo.subId) &&
                Objects.equals(supportPayTypes, payInfo.supportPayTypes) &&
                Objects.equals(payCurrency, payInfo.payCurrency) &&
                Objects.equals(payAmount, payInfo.payAmount) &&
                Objects.equals(cpOrderId, payInfo.cpOrderId) &&
                Objects.equals(userInfo, payInfo.userInfo) &&
                Objects.equals(cpUserId, payInfo.cpUserId) &&
                Objects.equals(dollarPayAmount, payInfo.dollarPayAmount) &&
                Objects.equals(preferencePayChannel, payInfo.preferencePayChannel) &&
                Objects.equals(countryCode, payInfo.countryCode) &&
                Objects.equals(productId, payInfo.productId) &&
                Objects.equals(productName, payInfo.productName) &&
                Objects.equals(rate, payInfo.rate) &&
                Objects.equals(mcc, payInfo.mcc) &&
                Objects.equals(level, payInfo.level) &&
                Objects.equals(supplementId, payInfo.supplementId) &&
                Objects.equals(extra, payInfo.extra);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal instances always get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(traceId, appKey, subId, supportPayTypes, payCurrency, payAmount, cpOrderId, userInfo, cpUserId, dollarPayAmount, preferencePayChannel, countryCode, productId, productName, rate, mcc, level, supplementId, extra);
    }

    /**
     * String fields are wrapped in single quotes, so a null one prints as 'null'; supportPayTypes
     * is printed through its own toString.
     */
    @Override
    public String toString() {
        return "PayInfo{" +
                "traceId='" + traceId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", subId='" + subId + '\'' +
                ", supportPayTypes=" + supportPayTypes +
                ", payCurrency='" + payCurrency + '\'' +
                ", payAmount='" + payAmount + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", userInfo='" + userInfo + '\'' +
                ", cpUserId='" + cpUserId + '\'' +
                ", dollarPayAmount='" + dollarPayAmount + '\'' +
                ", preferencePayChannel='" + preferencePayChannel + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", rate='" + rate + '\'' +
                ", mcc='" + mcc + '\'' +
                ", level='" + level + '\'' +
                ", supplementId='" + supplementId + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
