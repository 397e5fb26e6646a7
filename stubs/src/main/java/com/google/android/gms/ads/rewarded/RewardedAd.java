// Stands in for Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded ad for one ad unit. loadAd answers on the main looper (a known ad unit id loads, see
 * AdRequest). show puts the ad on screen as a full-screen dialog, once per load (an unloaded ad
 * fails to show with ERROR_CODE_INVALID_REQUEST): onRewardedAdOpened when it shows,
 * onUserEarnedReward once it has been on screen for PLAY_TIME_MS, and onRewardedAdClosed when the
 * user closes it (Back, or the dialog's dismiss); closed earlier, it grants nothing. After a
 * test's setNextShowFailing(true), the next show fails as an unloaded ad's does and uses up the ad.
 */
public class RewardedAd {

    public static final long PLAY_TIME_MS = 5000;

    private static boolean nextShowFailing;

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        mainHandler.post(() -> {
            // The id's format alone decides, with no network fetch.
            loaded = adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
            if (loaded) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * TEST ONLY: makes the next show (one call) fail and use up the loaded ad. Nothing in the SDK
     * or the game calls this; only a test's own code may.
     */
    public static void setNextShowFailing(boolean failing) {
        nextShowFailing = failing;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (nextShowFailing) {
            nextShowFailing = false;
            loaded = false;
        }
        if (!loaded) {
            // The SDK reports RewardedAdCallback's not-ready or ad-reused codes here instead.
            callback.onRewardedAdFailedToShow(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        loaded = false;
        final Runnable reward = () -> callback.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = new TextView(activity);
        ad.setText("Test ad " + adUnitId);
        ad.setGravity(Gravity.CENTER);
        dialog.setContentView(ad);
        dialog.setOnShowListener(d -> {
            callback.onRewardedAdOpened();
            // A fixed delay here; the SDK grants the reward when the ad has played through.
            mainHandler.postDelayed(reward, PLAY_TIME_MS);
        });
        dialog.setOnDismissListener(d -> {
            mainHandler.removeCallbacks(reward);
            callback.onRewardedAdClosed();
        });
        dialog.show();
    }
}
