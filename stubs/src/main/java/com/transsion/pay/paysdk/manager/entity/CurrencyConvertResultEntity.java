/*
 * Stand-in for the billing SDK, which can't be had here (see PaySDKManager).
 */
package com.transsion.pay.paysdk.manager.entity;

/** A converted price in the local currency; negative when it could not be converted. */
public class CurrencyConvertResultEntity {
    public String productId;
    public double toPrice;
}
