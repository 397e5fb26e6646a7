/*
 * Bundles one payment's inputs with data the flow fills in later. The four constructor fields stay
 * fixed for the whole payment; channelCache and orderResponse start null and are set through
 * PayLauncherImpl's setters.
 */
package com.transsion.gamepay.onlinepay.model;

import com.transsion.gamepay.ipay.ActivityProvider;
import com.transsion.gamepay.ipay.PayCallback;
import com.transsion.gamepay.ipay.PayInfo;
import com.transsion.gamepay.onlinepay.jsonbean.CreateOrderResponse;

import java.util.concurrent.Executor;

public class PaySession {
    public final PayInfo payInfo;
    public final PayCallback payCallback;
    public final Executor executor;
    public final ActivityProvider activityProvider;
    public ChannelCache channelCache;
    public CreateOrderResponse orderResponse;

    public PaySession(ActivityProvider activityProvider, PayInfo payInfo, PayCallback payCallback, Executor executor) {
        this.activityProvider = activityProvider;
        this.payInfo = payInfo;
        this.payCallback = payCallback;
        this.executor = executor;
    }
}
