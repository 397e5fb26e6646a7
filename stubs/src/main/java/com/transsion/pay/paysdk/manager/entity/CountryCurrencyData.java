/*
 * Stand-in for the billing SDK, which can't be had here (see PaySDKManager).
 */
package com.transsion.pay.paysdk.manager.entity;

/** Country and currency of the SIM (or test) MCC. */
public class CountryCurrencyData {
    public String countryCode;
    public String currency;
    public String mcc;
}
