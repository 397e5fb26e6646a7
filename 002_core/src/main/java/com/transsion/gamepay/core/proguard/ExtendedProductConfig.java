package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.bean.ProductConfig;

/**
 * A ProductConfig carrying one extra string alongside the base product fields.
 */
public class ExtendedProductConfig extends ProductConfig {

    public final String extra;

    /**
     * extra comes before productDesc here but is passed to neither super field.
     */
    public ExtendedProductConfig(String productId, String productName, String productCode, String extra, String productDesc) {
        super(productId, productName, productCode, productDesc);
        this.extra = extra;
    }
}
