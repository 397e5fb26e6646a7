package com.transsion.gamepay.coda;

import com.transsion.gamepay.ipay.SupportPayTypes;
import com.transsion.gamepay.onlinepay.AbstractPayLauncherProvider;

public class CodaPayLauncherProvider extends AbstractPayLauncherProvider {
    public static final String CODA = "coda";

    @Override
    public String id() {
        // Keep this literal equal to CODA, since the id is repeated rather than referenced.
        return "coda";
    }

    @Override
    public SupportPayTypes supportPayTypes() {
        return new SupportPayTypes(new int[]{1});
    }
}
