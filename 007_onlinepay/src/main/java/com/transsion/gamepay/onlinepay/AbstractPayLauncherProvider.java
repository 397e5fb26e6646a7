/*
 * Each call builds a new PayLauncherImpl; its payment state is static, so all such launchers share
 * one active session.
 */
package com.transsion.gamepay.onlinepay;

import com.transsion.gamepay.ipay.IPayLauncher;
import com.transsion.gamepay.ipay.IPayLauncherProvider;

/**
 * 接入方实现的，提供支付能力的 provider
 *
 * @see IPayLauncherProvider
 */
public abstract class AbstractPayLauncherProvider implements IPayLauncherProvider {

    public IPayLauncher createPayLauncher() {
        return new PayLauncherImpl();
    }

}
