/*
 * Stand-in for the billing SDK, which can't be had here (see PaySDKManager).
 */
package com.transsion.pay.paysdk.manager.entity;

import java.util.List;

/** An operator the billing can charge, with its price points. */
public class SupportPayInfoEntity {
    public String mcc;
    public String mnc;
    public List<PriceEntity> priceEntities;
}
