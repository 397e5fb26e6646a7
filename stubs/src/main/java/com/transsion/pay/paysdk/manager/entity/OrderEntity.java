/*
 * Stand-in for the billing SDK, which can't be had here (see PaySDKManager).
 */
package com.transsion.pay.paysdk.manager.entity;

/** The billing order of a payment: its number, the pay mode used and the channel. */
public class OrderEntity {
    public String orderNum;
    public int payMode;
    public String netPaySp;
}
