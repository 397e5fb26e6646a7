/*
 * Stand-in for the billing SDK, which can't be had here (see PaySDKManager).
 */
package com.transsion.pay.paysdk.manager.entity;

/** What the game asks to pay: amount in currency, its order number and the pay mode (0 online, 1 SMS, 2 either). */
public class StartPayEntity {
    public double amount;
    public String orderNum;
    public String countryCode;
    public String currency;
    public String netPaySp;
    public int payMode;
    public boolean matchDown;
    public int adjustMode;
}
