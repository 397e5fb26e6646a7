package com.transsion.gamepay.ipay;

import java.util.concurrent.Executor;

public interface IPayLauncher {
    /**
     * Prepares the launcher from initInfo; the outcome comes back through initCallback, not as a
     * return value.
     */
    void init(InitInfo initInfo ,InitCallback initCallback);
    /**
     * The implementation of an asynchronous payment.
     *
     * @param activityProvider Provide some necessary {@link android.app.Activity}
     * @param payInfo          Pay information,It is used to create corresponding payment orders.
     * @param payCallback      Used to notify the payment status for {@link PayInfo}.
     * @param executor         The executor the pay-logic runs on.
     */
    void startPay(ActivityProvider activityProvider,
                  PayInfo payInfo,
                  PayCallback payCallback,
                  Executor executor);

}
