package com.transsion.gamepay.core;

import android.app.ActivityManager;

/**
 * Central location for configuring how ads are served. Test ad unit IDs are
 * returned when debuggable or when a monkey is running.
 */

public class AdConfig {

    /**
     * Throws NullPointerException when GameInitializer.init has not run.
     */
    public static GameInitializer getGameInitializer() {
        return GameInitializer.getInstance();
    }


    /**
     * @return the configured banner ad unit ID, or the test banner ad unit ID
     *
     */
    public static String getBannerUnitId() {
        GameInitializer instance = getGameInitializer();
        // Debuggable builds and monkey runs always get the fixed test ID. Otherwise the configured
        // ID is returned as is, even when null or blank.
        return (instance.debuggable || ActivityManager.isUserAMonkey()) ? "ca-app-pub-3940256099942544/6300978111" : instance.bannerUnitId;
    }

    /**
     * @return the configured rewarded video ad unit ID, or the test rewarded video ad unit ID
     *
     */
    public static String getRewardUnitId() {
        GameInitializer instance = getGameInitializer();
        return (instance.debuggable || ActivityManager.isUserAMonkey()) ? "ca-app-pub-3940256099942544/5224354917" : instance.rewardUnitId;
    }

    /**
     * @return the configured interstitial ad unit ID, or the test interstitial ad unit ID
     */
    public static String getInterstitialUnitId() {
        GameInitializer instance = getGameInitializer();
        return (instance.debuggable || ActivityManager.isUserAMonkey()) ? "ca-app-pub-3940256099942544/1033173712" : instance.interstitialUnitId;
    }
}
