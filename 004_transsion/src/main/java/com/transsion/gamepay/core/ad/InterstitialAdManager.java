/*
 * Loads a full-screen interstitial for a FragmentActivity as soon as it is built, and shows it on
 * request. The constructor either stores an error code and reports failure, or creates the
 * InterstitialAd, sets its listener and starts the first load. show and showWhenLoaded both end in
 * showInternal on the main thread. A loaded ad is shown at once. A requested show that must wait
 * launches AdProcessActivity, and the listener's onAdLoaded or onAdFailedToLoad completes it.
 * Closing an ad starts a new load for the next show.
 */
package com.transsion.gamepay.core.ad;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.transsion.gamepay.core.AdConfig;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.netstate.NetworkType;

public class InterstitialAdManager implements AdController {

    private static final String TAG = "GameInterstitialAd";
    private static final boolean DEBUG = AdConfig.getGameInitializer().debuggable || Log.isLoggable(TAG, Log.VERBOSE);

    public static class InterstitialAdBuilder {
        @Nullable private final FragmentActivity activity;
        private GameAdListener listener;

        public InterstitialAdBuilder(@Nullable FragmentActivity activity) {
            this.activity = activity;
        }

        public InterstitialAdBuilder setListener(GameAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdManager build() {
            // Without an activity the manager is built directly so it can report
            // ERROR_NO_ACTIVITY; otherwise AdLifecycleObserver handles creation.
            if (activity == null) return new InterstitialAdManager(null, listener);
            return AdLifecycleObserver.getInterstitialAd(activity, listener);
        }
    }

    /**
     * Marks a show waiting on the current load; volatile because the ad listener callbacks read it
     * as well as showInternal.
     */
    private volatile boolean showWhenLoaded;
    private InterstitialAd interstitialAd;
    @Nullable private final FragmentActivity activity;
    /**
     * An elapsedRealtime stamp that identifies the AdProcessActivity launched for a queued show; 0
     * means none is up. Showing the ad or a failed load clears it through notifyFinished.
     */
    private long pendingShowTime;
    private GameAdDisplayCallback pendingCallback;
    /**
     * Stays 0 after a successful construction; otherwise holds the code that later show calls fail
     * with.
     */
    private int errorCode;

    public InterstitialAdManager(@Nullable FragmentActivity activity, GameAdListener listener) {
        this.activity = activity;
        if (activity == null || activity.isDestroyed()) {
            interstitialAd = null;
            errorCode = AdErrorCodes.ERROR_NO_ACTIVITY;
            if (listener != null) listener.onAdFailedToLoad(errorCode);
            return;
        }

        String adUnitId = AdConfig.getInterstitialUnitId();
        if (adUnitId == null || adUnitId.trim().length() == 0) {
            // No ad unit id configured
            interstitialAd = null;
            errorCode = AdErrorCodes.ERROR_NO_AD_UNIT_ID;
            if (listener != null) listener.onAdFailedToLoad(errorCode);
            return;
        }

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        if (DEBUG) Log.v(TAG, "setAdUnitId()-> adUnitId = " + adUnitId);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (DEBUG) Log.v(TAG, "onAdLoaded()-> ");
                // The replay runs showInternal with the ad now loaded, which closes any cover,
                // shows the ad and reports success to the kept callback.
                if (showWhenLoaded) {
                    showWhenLoaded = false;
                    // a show was requested while loading
                    GameAdDisplayCallback callback = pendingCallback;
                    pendingCallback = null;
                    showWhenLoaded(callback);
                }
                if (listener != null) listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (DEBUG) Log.v(TAG, "onAdFailedToLoad()-> reason = " + errorCode);
                showWhenLoaded = false;
                // A failed load ends any queued show: the cover activity is told to finish and the
                // kept callback receives the SDK's error code.
                if (pendingShowTime > 0) {
                    AdProcessActivity.notifyFinished(pendingShowTime);
                    pendingShowTime = 0;
                }

                GameAdDisplayCallback callback = pendingCallback;
                pendingCallback = null;
                if (callback != null) callback.failure(errorCode);

                if (listener != null) listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                if (DEBUG) Log.v(TAG, "onAdOpened()-> ");
                if (listener != null) listener.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                if (DEBUG) Log.v(TAG, "onAdClicked()-> ");
                if (listener != null) listener.onAdClicked();
            }

            @Override
            public void onAdLeftApplication() {
                if (DEBUG) Log.v(TAG, "onAdLeftApplication()-> ");
                if (listener != null) listener.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                if (DEBUG) Log.v(TAG, "onAdClosed()-> ");
                if (listener != null) listener.onAdClosed();
                // ad is used and another should be loaded.
                loadInterstitial();
            }

            @Override
            public void onAdImpression() {
                if (DEBUG) Log.v(TAG, "onAdImpression()-> ");
                if (listener != null) listener.onAdImpression();
            }
        });

        // The first load starts at construction, so an ad may already be ready by the first show
        // call.
        loadInterstitial();
    }

    private void loadInterstitial() {
        // A manager whose construction failed never issues a load.
        if (interstitialAd == null) return;
        AdRequest request = new AdRequest.Builder().build();
        if (DEBUG) Log.d(TAG, "loadAdInternal()-> isTestDevice = " + request.isTestDevice(AdConfig.getGameInitializer().application));
        interstitialAd.loadAd(request);
    }

    @Override
    public void destroy() {
        // Do nothing.
        return;
    }

    @Override public void showWhenLoaded(@Nullable final GameAdDisplayCallback callback) {
        // No activity means construction failed, so the callback fails with the stored -1.
        if (activity == null) {
            if (callback != null) callback.failure(errorCode);
            return;
        }
        showOnMainThread(true, callback);
    }

    @Override public void show(@Nullable final GameAdDisplayCallback callback) {
        // With no activity, interstitialAd is null, so showInternal fails the callback with the
        // stored errorCode.
        showOnMainThread(false, callback);
    }

    private void showOnMainThread(final boolean showAfterLoaded, @Nullable final GameAdDisplayCallback callback) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showInternal(showAfterLoaded, callback);
        } else {
            AdConfig.getGameInitializer().mainThreadHandler.post(() -> showInternal(showAfterLoaded, callback));
        }
    }

    private void showInternal(boolean showAfterLoaded, @Nullable final GameAdDisplayCallback callback) {
        // Example: showWhenLoaded(A) during a load queues A and sets the flag; a later show(B)
        // then also counts as wanting a show, so B takes A's place in the queue.
        boolean wantsShow = showAfterLoaded || showWhenLoaded;

        if (interstitialAd == null) {
            showWhenLoaded = wantsShow;
            if (callback != null) callback.failure(errorCode);
            return;
        }

        boolean loaded = interstitialAd.isLoaded();
        if (DEBUG) Log.v(TAG, "show()-> loaded = " + loaded + " , pre user want show = " + showWhenLoaded);
        if (loaded) {
            // Clearing the flag and closing any cover before showing stops a later onAdLoaded from
            // replaying a show that has already happened.
            showWhenLoaded = false;
            if (pendingShowTime > 0) {
                AdProcessActivity.notifyFinished(pendingShowTime);
                pendingShowTime = 0;
            }
            interstitialAd.show();
            if (callback != null) callback.successful();
            return;
        }

        // not load now
        boolean loading = interstitialAd.isLoading();
        // An idle ad with no network fails at once with the SDK's network error and leaves any
        // queued callback and cover as they are.
        if (!loading) {
            int transport = NetStateSync.getNetState();
            if (transport == NetworkType.LOST) {
                // the net is lost
                if (DEBUG) Log.v(TAG, "show()-> load fail and current net is lost");
                if (callback != null) callback.failure(AdRequest.ERROR_CODE_NETWORK_ERROR);
                return;
            }
        }

        // A requested show that cannot happen yet launches AdProcessActivity and keeps the
        // callback until the load succeeds or fails. A cover still up for an earlier queued show
        // is kept, and that show's callback is replaced, then fails with -3. A show-if-ready call
        // fails at once with -3 and drops any earlier queued callback.
        if (wantsShow) {
            GameAdDisplayCallback replaced = pendingCallback;
            pendingCallback = callback;
            if (pendingShowTime == 0) {
                pendingShowTime = SystemClock.elapsedRealtime();
                AdProcessActivity.launch(activity, pendingShowTime);
            } else if (replaced != null) {
                replaced.failure(AdErrorCodes.ERROR_NOT_SHOWN);
            }
        } else {
            pendingCallback = null;
            if (callback != null) callback.failure(AdErrorCodes.ERROR_NOT_SHOWN);
        }
        // Records whether onAdLoaded should replay a show; show-if-ready calls clear it.
        showWhenLoaded = wantsShow;

        // Only an idle ad starts a new request; an ad that is already loading will answer through
        // the listener.
        if (!loading) {
            // failed!
            if (DEBUG) Log.v(TAG, "show()-> load fail ! reload");
            // reload
            loadInterstitial();
        }
    }

}
