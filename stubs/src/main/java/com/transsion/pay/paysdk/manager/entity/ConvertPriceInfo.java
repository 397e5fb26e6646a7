/*
 * Stand-in for the billing SDK, which can't be had here (see PaySDKManager).
 */
package com.transsion.pay.paysdk.manager.entity;

/** A USD price to convert. */
public class ConvertPriceInfo {
    public String productId;
    public double usdPrice;
}
