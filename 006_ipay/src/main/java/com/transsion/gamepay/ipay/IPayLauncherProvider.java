/*
 * Pairs an id, a launcher factory and supported pay types.
 */
package com.transsion.gamepay.ipay;

public interface IPayLauncherProvider {
    
    String id();

    IPayLauncher createPayLauncher();

    SupportPayTypes supportPayTypes();

}
