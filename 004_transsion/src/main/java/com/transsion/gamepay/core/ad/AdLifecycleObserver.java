/*
 * Caches at most one rewarded manager and one interstitial manager per activity and drops them
 * when that activity is destroyed. Entries are keyed by the activity's identity hash code in a
 * static SparseArray. Each stored entry registers an observer on the activity's lifecycle, and its
 * ON_DESTROY event removes the entry.
 */
package com.transsion.gamepay.core.ad;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public class AdLifecycleObserver implements LifecycleEventObserver {

    private static final String LOG_TAG = AdLifecycleObserver.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final SparseArray<AdHolder> holders = new SparseArray<>(4);

    /**
     * Callbacks are used only when the manager is created; later calls for the same activity
     * return the existing manager with its original callbacks.
     */
    public static RewardedAdManager getRewardedAd(final FragmentActivity activity, GameRewardedAdLoadCallback loadCallback, GameRewardedAdCallback rewardedCallback) {
        AdHolder holder = getHolder(activity);
        RewardedAdManager adManager = holder.rewardedAdManager;
        if (adManager == null) {
            adManager =  new RewardedAdManager(activity, loadCallback, rewardedCallback);
            holder.rewardedAdManager = adManager;
        }
        return adManager;
    }

    private static AdHolder getHolder(LifecycleOwner lifecycleOwner) {
        int host = System.identityHashCode(lifecycleOwner);
        AdHolder holder = holders.get(host);
        if (holder == null) {
            holder = new AdHolder();
            // An owner below CREATED, for example one in DESTROYED or INITIALIZED state, gets a
            // fresh holder that is neither stored nor observed, so every such call creates a new
            // manager.
            if (lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                lifecycleOwner.getLifecycle().addObserver(new AdLifecycleObserver());
                holders.put(host, holder);
            }
        }
        return holder;
    }

    public static InterstitialAdManager getInterstitialAd(final FragmentActivity activity, GameAdListener adListener) {
        AdHolder holder = getHolder(activity);
        InterstitialAdManager adManager = holder.interstitialAdManager;
        if (adManager == null) {
            adManager = new InterstitialAdManager(activity, adListener);
            holder.interstitialAdManager = adManager;
        }
        return adManager;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Stops observing and drops this activity's entry, so a later lookup under the same
            // key starts with empty managers.
            source.getLifecycle().removeObserver(this);
            int host = System.identityHashCode(source);
            holders.remove(host);
        }
    }

    private static class AdHolder {
        private RewardedAdManager rewardedAdManager;
        private InterstitialAdManager interstitialAdManager;
    }
}
