/*
 * Mutable bean holding the fields of one order request, all private strings except an int payment
 * type. Values go in only through setters that each store the argument unchanged and return this.
 * The class has no getters and no other logic.
 */
package com.transsion.gamepay.unipin.jsonbean;

public class RequestOrder {

  private String appKey;
  private String subId;
  private String paymentAmount;
  private String paymentLevel;
  private String paymentMcc;
  private String cpOrderId;
  private String paymentChannel;
  /**
   * paymentType is the only primitive field: if setPaymentType is never called it stays 0, while
   * every unset String field stays null.
   */
  private int paymentType;
  private String paymentCore;
  private String productId;
  private String currency;
  private String rate;
  private String desc;
  private String jumpUrl;

  /**
   * Setters return this, so an order can be built in one chained expression, for example new
   * RequestOrder().setAppKey(k).setCurrency(c), in any order. A second call to the same setter
   * overwrites the earlier value.
   */
  public RequestOrder setAppKey(String appKey) {
    this.appKey = appKey;
    return this;
  }

  public RequestOrder setSubId(String subId) {
    this.subId = subId;
    return this;
  }

  public RequestOrder setPaymentAmount(String amount) {
    paymentAmount = amount;
    return this;
  }

  public RequestOrder setPaymentLevel(String level) {
    paymentLevel = level;
    return this;
  }

  public RequestOrder setPaymentMcc(String mcc) {
    paymentMcc = mcc;
    return this;
  }

  public RequestOrder setCpOrderId(String cpOrderId) {
    this.cpOrderId = cpOrderId;
    return this;
  }

  public RequestOrder setPaymentChannel(String channel) {
    paymentChannel = channel;
    return this;
  }

  public RequestOrder setPaymentType(int type) {
    paymentType = type;
    return this;
  }

  public RequestOrder setPaymentCore(String core) {
    paymentCore = core;
    return this;
  }

  public RequestOrder setProductId(String id) {
    productId = id;
    return this;
  }

  public RequestOrder setCurrency(String currency) {
    this.currency = currency;
    return this;
  }

  public RequestOrder setRate(String rate) {
    this.rate = rate;
    return this;
  }

  public RequestOrder setDesc(String desc) {
    this.desc = desc;
    return this;
  }

  public RequestOrder setJumpUrl(String url) {
    jumpUrl = url;
    return this;
  }
}
