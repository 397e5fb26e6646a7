package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.bean.ProductConfig;

/**
 * A ProductConfig carrying the MCC its price was resolved for alongside the base product fields.
 */
public class ExtendedProductConfig extends ProductConfig {

    public final String mcc;

    /**
     * mcc comes before amount here but is passed to neither super field.
     */
    public ExtendedProductConfig(String productId, String productName, String level, String mcc, String amount) {
        super(productId, productName, level, amount);
        this.mcc = mcc;
    }
}
