/*
 * Chains three ad formats so each one starts only after the previous full-screen ad closes. run
 * loads and shows a rewarded ad; its close callback starts the interstitial; the interstitial's
 * close shows the banner. init must run first, and every callback just prints to standard out.
 */
package com.transsion.example;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamepay.core.ad.AdHelper;
import com.transsion.gamepay.core.ad.GameAdListener;
import com.transsion.gamepay.core.ad.GameRewardItem;
import com.transsion.gamepay.core.ad.GameRewardedAdCallback;
import com.transsion.gamepay.core.ad.GameRewardedAdLoadCallback;
import com.transsion.gamesdk.GameInitializer2;

/**
 * The example's ads: init, then a rewarded ad (the reward is printed), then an interstitial, then a
 * banner in the activity's banner_ad_container. Each full-screen ad starts when the one before it
 * is closed. Against the Google Mobile Ads stand-in, a full-screen ad is a dialog that the user
 * closes (Back); a rewarded ad grants its reward after RewardedAd.PLAY_TIME_MS on screen.
 */
public final class AdsDemo {

    public static void init(Context context, String appKey) {
        // Debuggable: the SDK asks for Google's test ad units.
        GameInitializer2.initAd(new AdInitializer.Builder(context, appKey).setDebuggable(true));
    }

    public static void run(final FragmentActivity activity) {
        // The ad is shown from its load callback: a show called at once could reach the SDK before
        // this load does on its first use, and the callbacks given here would then be dropped.
        AdHelper.loadReward(activity, new GameRewardedAdLoadCallback() {
            // Each run call creates a new callback with its own flag, so the reward is shown at
            // most once per run.
            private boolean shown;

            @Override
            public void onRewardedAdLoaded() {
                // The SDK loads the next ad after each close; only the first one is shown here.
                if (!shown) {
                    shown = true;
                    AdHelper.showReward(activity);
                }
            }
        }, new GameRewardedAdCallback() {
            @Override
            public void onUserEarnedReward(GameRewardItem rewardItem) {
                // Prints the amount, then the type: amount 10 and type "coins" give "Reward
                // earned: 10 coins".
                System.out.println("Reward earned: " + rewardItem.getAmount() + " " + rewardItem.getType());
            }

            @Override
            public void onRewardedAdClosed() {
                System.out.println("Rewarded ad closed");
                // Closing the rewarded ad is the only way on to the interstitial. A rewarded ad
                // that is never closed stops the chain there.
                showInterstitial(activity);
            }
        });
    }

    private static void showInterstitial(final FragmentActivity activity) {
        // The listener is handed over with the load request, and the show request follows right
        // after it rather than waiting in a callback.
        AdHelper.loadInterstitial(activity, new GameAdListener() {
            @Override
            public void onAdOpened() {
                System.out.println("Interstitial shown");
            }

            @Override
            public void onAdClosed() {
                System.out.println("Interstitial closed");
                showBanner(activity);
            }
        });
        AdHelper.showInterstitialWhenLoaded(activity);
    }

    private static void showBanner(FragmentActivity activity) {
        // Last link of the chain. Only onAdLoaded is handled, so nothing follows the banner.
        AdHelper.showBanner(activity, new GameAdListener() {
            @Override
            public void onAdLoaded() {
                System.out.println("Banner shown");
            }
        });
    }
}
