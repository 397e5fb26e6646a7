/*
 * Registers a payment launcher provider whose id is the string "coda" and whose only listed pay
 * type is online payment, via two overrides of AbstractPayLauncherProvider.
 */
package com.transsion.gamepay.coda;

import com.transsion.gamepay.ipay.PayInfo;
import com.transsion.gamepay.ipay.SupportPayTypes;
import com.transsion.gamepay.onlinepay.AbstractPayLauncherProvider;

public class CodaPayLauncherProvider extends AbstractPayLauncherProvider {
    public static final String CODA = "coda";

    @Override
    public String id() {
        return CODA;
    }

    @Override
    public SupportPayTypes supportPayTypes() {
        // Each call builds a new SupportPayTypes holding the single online pay type.
        return new SupportPayTypes(new int[]{PayInfo.PAY_TYPE_ONLINE});
    }
}
