/*
 * Gives every ad event an empty default, so a subclass overrides only the events it handles.
 * Implementing AdErrorCodes makes that interface's constants usable here unqualified.
 */
package com.transsion.gamepay.core.ad;

/**
 * No-op base class for the game's banner and interstitial ad events, so callers override only the
 * events they need. errorCode values come from AdErrorCodes or from the SDK.
 */
public class GameAdListener implements AdErrorCodes {

    public void onAdLoaded() {
        // empty
    }

    /**
     * errorCode is passed in as given, and this base ignores it.
     */
    public void onAdFailedToLoad(int errorCode) {
        // empty
    }

    public void onAdOpened() {
        // empty
    }

    public void onAdClicked() {
        // empty
    }

    public void onAdLeftApplication() {
        // empty
    }

    public void onAdClosed() {
        // empty
    }

    public void onAdImpression() {
        // empty
    }
}
