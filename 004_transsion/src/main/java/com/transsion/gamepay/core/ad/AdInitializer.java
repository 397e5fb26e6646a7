/*
 * Performs the one-time Mobile Ads SDK setup and turns each AdHelper request into work on an ad
 * manager. runWhenReady hands a callback the shared instance, creating it first on the game
 * initializer's executor. It runs the callback inline when already on the main thread and
 * otherwise posts it to the mainThreadHandler. Creating the instance initializes the SDK and
 * applies any configured test device ids. The instance methods then build the rewarded, banner or
 * interstitial manager for the activity through its builder and ask it to load, to show now or to
 * show once loaded.
 */
package com.transsion.gamepay.core.ad;

import android.app.Activity;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.transsion.gamepay.core.AdConfig;

import java.util.List;

public final class AdInitializer {

    private static final String LOG_TAG = "AdInitializer";
    private static final boolean DEBUG = false;

    /**
     * Read without a lock in runWhenReady and written under the class lock; volatile makes a
     * written instance visible to that unlocked read.
     */
    private static volatile AdInitializer instance;

    interface InitCallback {
        void onReady(AdInitializer initializer);
    }

    /**
     * This is the fast path when the instance exists; otherwise creation is queued and the
     * callback follows it. Two callers racing before creation both queue, and the lock in
     * initializeAsync makes them share one instance.
     */
    static void runWhenReady(final InitCallback callback) {
        AdInitializer instance = AdInitializer.instance;
        if (instance == null) {
            initializeAsync(callback);
        } else {
            runOnMainThread(instance, callback);
        }
    }

    private static void initializeAsync(final InitCallback callback) {
        AdConfig.getGameInitializer().executor.execute(new Runnable() {
            @Override
            public void run() {
                final AdInitializer instance;
                // Checked again under the lock because an earlier queued task may have created the
                // instance after runWhenReady saw null.
                synchronized (AdInitializer.class) {
                    if (AdInitializer.instance == null) {
                        AdInitializer.instance = new AdInitializer();
                    }
                    instance = AdInitializer.instance;
                }
                runOnMainThread(instance, callback);
            }
        });

    }

    private static void runOnMainThread(final AdInitializer instance, final InitCallback callback) {
        // On the main thread the callback runs inline, so it is not deferred behind other posted
        // work.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            callback.onReady(instance);
        } else {
            AdConfig.getGameInitializer().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onReady(instance);
                }
            });
        }
    }

    private AdInitializer() {
        final com.transsion.gamead.AdInitializer initializer = AdConfig.getGameInitializer();
        // The completion listener does nothing, and the constructor returns without waiting for
        // initialization to complete.
        MobileAds.initialize(initializer.application, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Test device ids are applied only when the list is non-null and non-empty; a null or
        // empty list leaves the SDK request configuration untouched.
        List testDeviceIds = initializer.testDeviceIds;
        int size = testDeviceIds == null ? 0 : testDeviceIds.size();
        if (size > 0) {
            RequestConfiguration requestConfig = new RequestConfiguration.Builder()
                    .setTestDeviceIds(initializer.testDeviceIds).build();
            MobileAds.setRequestConfiguration(requestConfig);
        }
    }

    /**
     * Building is what starts the load: the builder returns the activity's cached
     * RewardedAdManager, or creates one whose constructor begins loading at once.
     */
    void loadReward(FragmentActivity activity, GameRewardedAdLoadCallback loadCallback, GameRewardedAdCallback rewardedCallback) {
        new RewardedAdManager.RewardedAdBuilder(activity)
                .setLoadCallback(loadCallback)
                .setRewardedCallback(rewardedCallback)
                .build().destroy();
    }

    void showReward(FragmentActivity activity, @Nullable GameAdDisplayCallback displayCallback) {
        // No callbacks are set on the builder, so an already cached manager keeps the callbacks it
        // was created with, and a newly created one has none.
        RewardedAdManager rewardedAdManager = new RewardedAdManager.RewardedAdBuilder(activity).build();
        rewardedAdManager.destroy();
        rewardedAdManager.show(displayCallback);
    }

    void showRewardWhenLoaded(FragmentActivity activity, @Nullable GameAdDisplayCallback displayCallback) {
        RewardedAdManager rewardedAdManager = new RewardedAdManager.RewardedAdBuilder(activity).build();
        rewardedAdManager.destroy();
        rewardedAdManager.showWhenLoaded(displayCallback);
    }

    /**
     * Banner managers are created on the main thread; called from another thread, the work is
     * posted to the game initializer's mainThreadHandler.
     */
    void showBanner(final Activity activity, final GameAdListener adListener, @Nullable final GameAdDisplayCallback displayCallback) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            createAndShowBanner(activity, adListener, displayCallback);
        } else {
            AdConfig.getGameInitializer().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    createAndShowBanner(activity, adListener, displayCallback);
                }
            });
        }
    }

    private void createAndShowBanner(Activity activity, GameAdListener adListener, @Nullable GameAdDisplayCallback displayCallback) {
        BannerAdManager bannerAdManager = new BannerAdManager.BannerAdBuilder(activity)
                .setListener(adListener)
                .build();
        bannerAdManager.destroy();
        bannerAdManager.showWhenLoaded(displayCallback);
    }

    /**
     * Differs from createAndShowBanner by calling show rather than showWhenLoaded and by running
     * on the calling thread.
     */
    void loadBanner(final Activity activity, final GameAdListener adListener, @Nullable final GameAdDisplayCallback displayCallback) {
        BannerAdManager bannerAdManager = new BannerAdManager.BannerAdBuilder(activity)
                .setListener(adListener)
                .build();
        bannerAdManager.destroy();
        bannerAdManager.show(displayCallback);
    }

    /**
     * The listener goes to the interstitial builder; nothing is shown here.
     */
    void loadInterstitial(final FragmentActivity activity, final GameAdListener adListener) {
        new InterstitialAdManager.InterstitialAdBuilder(activity)
                .setListener(adListener)
                .build().destroy();
    }

    void showInterstitial(final FragmentActivity activity, @Nullable final GameAdDisplayCallback displayCallback) {
        InterstitialAdManager interstitialAdManager = new InterstitialAdManager.InterstitialAdBuilder(activity).build();
        interstitialAdManager.destroy();
        interstitialAdManager.show(displayCallback);
    }

    void showInterstitialWhenLoaded(final FragmentActivity activity, @Nullable final GameAdDisplayCallback displayCallback) {
        InterstitialAdManager interstitialAdManager = new InterstitialAdManager.InterstitialAdBuilder(activity).build();
        interstitialAdManager.destroy();
        interstitialAdManager.showWhenLoaded(displayCallback);
    }
}
