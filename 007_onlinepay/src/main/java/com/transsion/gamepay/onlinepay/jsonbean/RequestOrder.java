/*
 * Mutable holder for an order request whose fluent setters each assign one field and return the
 * same instance, so calls chain in any order. There are no getters. Unset string fields stay null
 * and paymentType stays 0. Amount and rate are kept as strings, so no parsing or rounding happens
 * here.
 */
package com.transsion.gamepay.onlinepay.jsonbean;

public class RequestOrder {

    /**
     * AppKey、 Project number/ project ID.
     */
    private String appKey;

    /**
     * Project ID/ project sub-ID or sub-ID.
     */
    private String subId;

    /**
     * payment amount
     */
    private String paymentAmount;
    /**
     * payment level
     */
    private String paymentLevel;
    /**
     * the payment country code
     */
    private String paymentCountryCode;
    /**
     * payment MCC(Mobile Country Code)
     */
    private String paymentMcc;
    /**
     * Developer-provided order number
     */
    private String cpOrderId;
    /**
     * Payment channel
     */
    private String paymentChannel;
    /**
     * payment type
     */
    private int paymentType;
    /**
     * payment core
     */
    private String paymentCore;
    /**
     * product ID
     */
    private String productId;
    /**
     * currency
     */
    private String currency;
    /**
     * rate
     */
    private String rate;
    /**
     * product description
     */
    private String desc;
    /**
     * Payment jump URL
     */
    private String jumpUrl;

    /**
     * Repeated calls overwrite each other: the last value set wins, since every setter returns
     * this rather than a copy.
     */
    public RequestOrder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public RequestOrder setSubId(String subId) {
        this.subId = subId;
        return this;
    }

    /**
     * Stored verbatim, e.g. "10.50" keeps its trailing zero; nothing checks that it is numeric or
     * positive.
     */
    public RequestOrder setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
        return this;
    }

    public RequestOrder setPaymentLevel(String paymentLevel) {
        this.paymentLevel = paymentLevel;
        return this;
    }

    public RequestOrder setPaymentCountryCode(String paymentCountryCode) {
        this.paymentCountryCode = paymentCountryCode;
        return this;
    }

    public RequestOrder setPaymentMcc(String paymentMcc) {
        this.paymentMcc = paymentMcc;
        return this;
    }

    public RequestOrder setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
        return this;
    }

    public RequestOrder setPaymentChannel(String paymentChannel) {
        this.paymentChannel = paymentChannel;
        return this;
    }

    /**
     * The only primitive field: a chain that never calls this leaves paymentType at 0, which can't
     * be told apart from an explicit 0.
     */
    public RequestOrder setPaymentType(int paymentType) {
        this.paymentType = paymentType;
        return this;
    }


    public RequestOrder setPaymentCore(String paymentCore) {
        this.paymentCore = paymentCore;
        return this;
    }

    public RequestOrder setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public RequestOrder setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    /**
     * Like the amount, the rate is kept as text, so no floating-point conversion alters it.
     */
    public RequestOrder setRate(String rate) {
        this.rate = rate;
        return this;
    }

    public RequestOrder setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    /**
     * Accepts null or empty values without checks, like every other setter here.
     */
    public RequestOrder setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
        return this;
    }
}
