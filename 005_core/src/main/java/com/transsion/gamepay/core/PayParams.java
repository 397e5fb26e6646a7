/*
 * Immutable pay request built through Builder. Builder throws IllegalArgumentException for any
 * type but PAY_TYPE_MSG and for a null or blank productId; extra is optional and stays null if
 * unset.
 */
package com.transsion.gamepay.core;

public class PayParams {
  public static final int PAY_TYPE_MSG = 1;

  public final int    payType;
  public final String productId;
  public final String extra;

  private PayParams(Builder builder) {
    this.payType = builder.payType;
    this.productId = builder.productId;
    this.extra = builder.extra;
  }

  public static class Builder {
    private final int payType;
    private final String productId;
    private String extra;

    public Builder(int payType, String productId) {
      if (payType != PAY_TYPE_MSG) {
        throw new IllegalArgumentException("pay type = " + payType + " illegal");
      }
      if (productId == null || productId.trim().length() == 0) {
        throw new IllegalArgumentException("productId = " + productId + " illegal");
      }
      this.payType = payType;
      this.productId = productId;
    }

    public Builder setExtra(String extra) {
      this.extra = extra;
      return this;
    }

    /**
     * Each call returns a new object, and PayHelper keys pending requests by that object's
     * identity.
     */
    public PayParams build() {
      return new PayParams(this);
    }
  }
}
