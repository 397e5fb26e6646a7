/*
 * Exposes this provider under the id "unipin", returns a new launcher on each call, and lists
 * online as the only pay type. All launchers share static session state, so only one payment runs
 * at a time.
 */
package com.transsion.gamepay.unipin;

import com.transsion.gamepay.ipay.IPayLauncher;
import com.transsion.gamepay.ipay.IPayLauncherProvider;
import com.transsion.gamepay.ipay.PayInfo;
import com.transsion.gamepay.ipay.SupportPayTypes;

public class UnipinPayLauncherProvider implements IPayLauncherProvider {

    public static final String PROVIDER_ID = "unipin";

    @Override
    public String id() {
        return PROVIDER_ID;
    }

    @Override
    public IPayLauncher createPayLauncher() {
        return new UnipinPayLauncher();
    }

    @Override
    public SupportPayTypes supportPayTypes() {
        return new SupportPayTypes(new int[]{PayInfo.PAY_TYPE_ONLINE});
    }
}
