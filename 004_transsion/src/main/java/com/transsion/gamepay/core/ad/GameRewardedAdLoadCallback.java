/*
 * Listener for rewarded ad load results, with empty default methods.
 */
package com.transsion.gamepay.core.ad;

public class GameRewardedAdLoadCallback implements AdErrorCodes {

    public void onRewardedAdLoaded() {
        // empty
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
        // empty
    }
}
