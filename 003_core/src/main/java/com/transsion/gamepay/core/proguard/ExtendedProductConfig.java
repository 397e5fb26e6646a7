/*
 * A ProductConfig that also carries an extraValue string. The constructor passes the other six
 * arguments to the superclass and stores extraValue, which cannot change afterwards. In this
 * parameter list extraValue sits before productCurrency.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.bean.ProductConfig;

public class ExtendedProductConfig extends ProductConfig {

    public final String extraValue;

    public ExtendedProductConfig(String productId, String cpProductId, String productName, String productDesc, String productLevel, String extraValue, String productCurrency) {
        super(productId, cpProductId, productName, productDesc, productLevel, productCurrency);
        this.extraValue = extraValue;
    }
}
