/*
 * Static entry points for loading and showing rewarded, banner and interstitial ads. Every method
 * wraps its work in an AdInitializer.InitCallback and passes it to AdInitializer.runWhenReady. A
 * call made before the shared AdInitializer exists therefore waits for it to be created. The call
 * on the initializer then runs inline on the main thread or through the game initializer's
 * mainThreadHandler. The shorter overloads only fill the omitted listener or callback with null
 * and delegate to the full form, so the behaviour lives in AdInitializer and the ad managers.
 */
package com.transsion.gamepay.core.ad;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

public final class AdHelper {

    /**
     * Both callbacks reach the RewardedAdManager builder, but when a manager for this activity is
     * already cached they are not applied, because AdLifecycleObserver.getRewardedAd uses them
     * only when it creates one.
     */
    public static void loadReward(final FragmentActivity activity, final GameRewardedAdLoadCallback loadCallback, final GameRewardedAdCallback rewardedCallback) {
        AdInitializer.runWhenReady(new AdInitializer.InitCallback() {
            @Override
            public void onReady(AdInitializer initializer) {
                initializer.loadReward(activity, loadCallback, rewardedCallback);
            }
        });
    }

    /**
     * A bare null argument is ambiguous at compile time between this overload and the
     * GameRewardedAdCallback one below, so a caller passing null must cast it.
     */
    public static void loadReward(FragmentActivity activity, @Nullable GameRewardedAdLoadCallback loadCallback) {
        loadReward(activity, loadCallback, null);
    }

    public static void loadReward(FragmentActivity activity, @Nullable GameRewardedAdCallback rewardedCallback) {
        loadReward(activity, null, rewardedCallback);
    }

    public static void loadReward(FragmentActivity activity) {
        loadReward(activity, null, null);
    }

    /**
     * Shows at once only if a rewarded ad is already loaded; otherwise
     * RewardedAdManager.showInternal picks the failure code or keeps waiting for an earlier
     * request.
     */
    public static void showReward(final FragmentActivity activity, @Nullable final GameAdDisplayCallback displayCallback) {
        AdInitializer.runWhenReady(new AdInitializer.InitCallback() {
            @Override
            public void onReady(AdInitializer initializer) {
                initializer.showReward(activity, displayCallback);
            }
        });
    }

    public static void showReward(final FragmentActivity activity) {
        showReward(activity, null);
    }

    /**
     * When nothing is loaded, waits for the load and covers the screen with AdProcessActivity
     * meanwhile, unless the network is lost and no load is running.
     */
    public static void showRewardWhenLoaded(final FragmentActivity activity, @Nullable final GameAdDisplayCallback displayCallback) {
        AdInitializer.runWhenReady(new AdInitializer.InitCallback() {
            @Override
            public void onReady(AdInitializer initializer) {
                initializer.showRewardWhenLoaded(activity, displayCallback);
            }
        });
    }

    public static void showRewardWhenLoaded(FragmentActivity activity) {
        showRewardWhenLoaded(activity, null);
    }

    public static void showBanner(final Activity activity) {
        showBanner(activity, null, null);
    }

    public static void showBanner(final Activity activity, final GameAdListener adListener) {
        showBanner(activity, adListener, null);
    }

    public static void showBanner(final Activity activity, @Nullable final GameAdDisplayCallback displayCallback) {
        showBanner(activity, null, displayCallback);
    }

    /**
     * All banner overloads end here; the null listener or callback passes through unchanged, and
     * AdInitializer builds and shows the banner on the main thread.
     */
    public static void showBanner(final Activity activity, final GameAdListener adListener, @Nullable final GameAdDisplayCallback displayCallback) {
        AdInitializer.runWhenReady(new AdInitializer.InitCallback() {
            @Override
            public void onReady(AdInitializer initializer) {
                initializer.showBanner(activity, adListener, displayCallback);
            }
        });
    }

    /**
     * Only builds the interstitial manager for the activity with the listener; no display is
     * requested.
     */
    public static void loadInterstitial(final FragmentActivity activity, final GameAdListener adListener) {
        AdInitializer.runWhenReady(new AdInitializer.InitCallback() {
            @Override
            public void onReady(AdInitializer initializer) {
                initializer.loadInterstitial(activity, adListener);
            }
        });
    }

    public static void loadInterstitial(final FragmentActivity activity) {
        loadInterstitial(activity, null);
    }

    public static void showInterstitial(final FragmentActivity activity, @Nullable final GameAdDisplayCallback displayCallback) {
        AdInitializer.runWhenReady(new AdInitializer.InitCallback() {
            @Override
            public void onReady(AdInitializer initializer) {
                initializer.showInterstitial(activity, displayCallback);
            }
        });
    }

    public static void showInterstitial(final FragmentActivity activity) {
        showInterstitial(activity, null);
    }

    /**
     * activity is captured by the anonymous callback without final, which Java allows because the
     * parameter is never reassigned.
     */
    public static void showInterstitialWhenLoaded(FragmentActivity activity, @Nullable final GameAdDisplayCallback displayCallback) {
        AdInitializer.runWhenReady(new AdInitializer.InitCallback() {
            @Override
            public void onReady(AdInitializer initializer) {
                initializer.showInterstitialWhenLoaded(activity, displayCallback);
            }
        });
    }

    public static void showInterstitialWhenLoaded(FragmentActivity activity) {
        showInterstitialWhenLoaded(activity, null);
    }
}
