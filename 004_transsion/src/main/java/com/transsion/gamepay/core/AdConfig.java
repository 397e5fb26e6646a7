package com.transsion.gamepay.core;

import android.app.ActivityManager;

import com.transsion.gamead.AdInitializer;

/**
 * Central location for configuring how ads are served. Test ad unit IDs are
 * returned when debuggable or when a monkey is running.
 */

public class AdConfig {

    /**
     * Throws NullPointerException when AdInitializer.init has not run.
     */
    public static AdInitializer getGameInitializer() {
        return AdInitializer.getInstance();
    }


    /**
     * @return the configured banner ad unit ID, or the test banner ad unit ID
     *
     */
    public static String getBannerUnitId() {
        AdInitializer instance = getGameInitializer();
        // Debuggable builds and monkey runs always get the fixed test ID. Otherwise the configured
        // ID is returned as is, even when null or blank.
        return (instance.debuggable || ActivityManager.isUserAMonkey()) ? "ca-app-pub-3940256099942544/6300978111" : instance.bannerUnitId;
    }

    /**
     * @return the configured rewarded video ad unit ID, or the test rewarded video ad unit ID
     *
     */
    public static String getRewardUnitId() {
        AdInitializer instance = getGameInitializer();
        return (instance.debuggable || ActivityManager.isUserAMonkey()) ? "ca-app-pub-3940256099942544/5224354917" : instance.rewardUnitId;
    }

    /**
     * @return the configured interstitial ad unit ID, or the test interstitial ad unit ID
     */
    public static String getInterstitialUnitId() {
        AdInitializer instance = getGameInitializer();
        return (instance.debuggable || ActivityManager.isUserAMonkey()) ? "ca-app-pub-3940256099942544/1033173712" : instance.interstitialUnitId;
    }
}
