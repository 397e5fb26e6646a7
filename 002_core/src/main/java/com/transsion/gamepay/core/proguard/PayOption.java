/*
 * Pairs, in two final fields, the supported pay types with the extended product config, including
 * its MCC, that they apply to.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.bean.SupportPayTypes;

public class PayOption {
    public final SupportPayTypes payTypes;
    public final ExtendedProductConfig productConfig;

    public PayOption(SupportPayTypes payTypes, ExtendedProductConfig productConfig) {
        this.payTypes = payTypes;
        this.productConfig = productConfig;
    }
}
