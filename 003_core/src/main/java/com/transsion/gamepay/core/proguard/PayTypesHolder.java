/*
 * Immutable pair of a SupportPayTypes value and an ExtendedProductConfig, kept in the channel
 * field and delivered in lists through PayTypesCallback.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.bean.SupportPayTypes;

public class PayTypesHolder {

    public final SupportPayTypes supportPayTypes;
    public final ExtendedProductConfig channel;

    public PayTypesHolder(SupportPayTypes supportPayTypes, ExtendedProductConfig channel) {
        this.supportPayTypes = supportPayTypes;
        this.channel = channel;
    }
}
