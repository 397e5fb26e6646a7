/*
 * State for one payment, held in the launcher's single session slot: the four final inputs from
 * startPay, plus a channel cache and an order response that the flows fill in later through static
 * setters.
 */
package com.transsion.gamepay.unipin.model;

import com.transsion.gamepay.ipay.ActivityProvider;
import com.transsion.gamepay.ipay.PayCallback;
import com.transsion.gamepay.ipay.PayInfo;
import com.transsion.gamepay.unipin.jsonbean.CreateOrderResponse;

import java.util.concurrent.Executor;

public class PaySession {
    public final ActivityProvider activityProvider;
    public final PayInfo payInfo;
    public final PayCallback payCallback;
    public final Executor executor;
    public ChannelCache channelCache;
    public CreateOrderResponse orderResponse;

    public PaySession(ActivityProvider activityProvider, PayInfo payInfo, PayCallback payCallback, Executor executor) {
        this.activityProvider = activityProvider;
        this.payInfo = payInfo;
        this.payCallback = payCallback;
        this.executor = executor;
    }
}
