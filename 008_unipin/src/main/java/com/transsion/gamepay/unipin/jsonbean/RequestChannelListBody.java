/*
 * Immutable request body with three string fields, payment amount, currency and paymentCore, each
 * set once by the constructor and never changed.
 */
package com.transsion.gamepay.unipin.jsonbean;

public class RequestChannelListBody {

  public final String paymentAmount;
  public final String currency;
  public final String paymentCore;

  public RequestChannelListBody(String paymentAmount, String currency, String paymentCore) {
    this.paymentAmount = paymentAmount;
    this.currency = currency;
    this.paymentCore = paymentCore;
  }
}
