/*
 * Loads one rewarded ad for an activity, shows it on request and reloads after each close.
 * Construction checks the activity and ad unit id, then creates a RewardedAd and starts loading.
 * The load callback reports to the load listener and shows at once if a show is waiting. show and
 * showWhenLoaded run showInternal on the main thread, which either displays a loaded ad or records
 * the wish to show, puts AdProcessActivity over the screen and triggers a load. These paths share
 * the loading flag, userWantsShow, the pending display callback and the cover's request id.
 */
package com.transsion.gamepay.core.ad;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.transsion.gamepay.core.AdConfig;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.netstate.NetworkType;

public class RewardedAdManager implements AdController, AdErrorCodes {

    private static final String LOG_TAG = "GameRewardedAd";
    /**
     * Evaluated once when the class is loaded, reading AdConfig's game initializer at that moment.
     */
    private static final boolean DEBUG = AdConfig.getGameInitializer().debuggable || Log.isLoggable(LOG_TAG, Log.VERBOSE);

    private RewardedAd rewardedAd;
    private final FragmentActivity activity;
    private GameRewardedAdLoadCallback loadCallback;
    private GameRewardedAdCallback rewardedCallback;
    /**
     * Callback of the show request in progress or waiting for a load; it is cleared on a failed
     * load, an earned reward, a failed show or a close.
     */
    private GameAdDisplayCallback displayCallback;

    /**
     * Also gates the no-network check in showInternal: a load already in flight is allowed to
     * finish instead of failing the request.
     */
    private volatile boolean loading;

    private String adUnitId;
    /**
     * Constructor failure code, ERROR_NO_ACTIVITY or ERROR_NO_AD_UNIT_ID, reported by showInternal
     * when no RewardedAd exists.
     */
    private int lastErrorCode;
    /**
     * Set when a show-when-loaded is asked for while nothing is loaded; the next successful load
     * clears it and shows.
     */
    private volatile boolean userWantsShow;

    /**
     * Request id of the AdProcessActivity cover now up, taken from SystemClock.elapsedRealtime; 0
     * means no cover.
     */
    private long pendingRequestId;

    /**
     * Both failure paths return before the callbacks are stored and leave rewardedAd null, so
     * later show calls fail with lastErrorCode and never load. An id made only of spaces counts as
     * missing.
     */
    public RewardedAdManager(@Nullable FragmentActivity activity, GameRewardedAdLoadCallback loadCallback, GameRewardedAdCallback rewardedCallback) {
        this.activity = activity;
        if (activity == null || activity.isDestroyed()) {
            this.rewardedAd = null;
            lastErrorCode = ERROR_NO_ACTIVITY;
            if (loadCallback != null) {
                loadCallback.onRewardedAdFailedToLoad(ERROR_NO_ACTIVITY);
            }
            return;
        }
        String unitId = AdConfig.getRewardUnitId();
        if (unitId == null || unitId.trim().length() == 0) {
            lastErrorCode = ERROR_NO_AD_UNIT_ID;
            if (loadCallback != null) {
                loadCallback.onRewardedAdFailedToLoad(ERROR_NO_AD_UNIT_ID);
            }
            return;
        }
        this.loadCallback = loadCallback;
        this.rewardedCallback = rewardedCallback;
        this.adUnitId = unitId;
        initAndLoad(activity, unitId);
    }

    /**
     * Each load uses a fresh RewardedAd that replaces the field, so isLoaded in showInternal
     * refers to the latest load.
     */
    private void initAndLoad(Activity activity, String adUnitId) {
        rewardedAd = createRewardedAd(activity, adUnitId);
        loadAd();
    }

    private void loadAd() {
        RewardedAd rewardedAd = this.rewardedAd;
        if (rewardedAd == null) {
            return;
        }
        // Prevents overlapping loads. The flag is cleared only by a failed load, a failed show or
        // a close, so a loaded ad is never reloaded.
        if (loading) {
            return;
        }
        loading = true;
        // This callback can be used to track the load state for the current rewarded ad.
        RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                if (DEBUG) {
                    Log.v(LOG_TAG, "onRewardedAdLoaded()->  thread = " + Thread.currentThread().getName()
                            + " , user want show = " + userWantsShow);
                }
                // loading stays true after success, so showInternal does not start another load
                // while this ad waits to be shown.
                if (loadCallback != null) {
                    loadCallback.onRewardedAdLoaded();
                }
                // A showWhenLoaded made before this load finished is honoured now, with the
                // callback it stored.
                if (userWantsShow) {
                    userWantsShow = false;
                    showWhenLoaded(displayCallback);
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                if (DEBUG) {
                    Log.v(LOG_TAG, "onRewardedAdFailedToLoad()-> reason = " + errorCode + " thread = " + Thread.currentThread().getName());
                }
                loading = false;
                userWantsShow = false;
                // The cover is closed first, so the screen is not left covered when the ad will
                // not come.
                if (pendingRequestId > 0) {
                    AdProcessActivity.notifyFinished(pendingRequestId);
                    pendingRequestId = 0;
                }
                // Read and cleared before calling out, so this request's failure is delivered
                // once.
                GameAdDisplayCallback displayCallback = RewardedAdManager.this.displayCallback;
                RewardedAdManager.this.displayCallback = null;
                if (displayCallback != null) {
                    displayCallback.failure(errorCode);
                }
                if (RewardedAdManager.this.loadCallback != null) {
                    RewardedAdManager.this.loadCallback.onRewardedAdFailedToLoad(errorCode);
                }
            }
        };
        AdRequest adRequest = new AdRequest.Builder().build();
        if (DEBUG) {
            Log.d(LOG_TAG, "loadAdInternal()-> isTestDevice = " + adRequest.isTestDevice(AdConfig.getGameInitializer().application));
        }
        rewardedAd.loadAd(adRequest, rewardedAdLoadCallback);
    }

    private RewardedAd createRewardedAd(Activity activity, @NonNull String adUnitId) {
        if (DEBUG) {
            Log.v(LOG_TAG, "setAdUnitId()-> adUnitId = " + adUnitId);
        }
        return new RewardedAd(activity, adUnitId);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void showWhenLoaded(@Nullable GameAdDisplayCallback displayCallback) {
        showOnMainThread(true, displayCallback);
    }

    @Override
    public void show(@Nullable GameAdDisplayCallback displayCallback) {
        showOnMainThread(false, displayCallback);
    }

    /**
     * showInternal and the SDK show call run on the main thread: inline when already there,
     * otherwise posted to the game initializer's mainThreadHandler.
     */
    private void showOnMainThread(final boolean showAfterLoaded, @Nullable final GameAdDisplayCallback displayCallback) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showInternal(showAfterLoaded, displayCallback);
            return;
        }
        AdConfig.getGameInitializer().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                showInternal(showAfterLoaded, displayCallback);
            }
        });
    }

    private void showInternal(boolean showAfterLoaded, @Nullable final GameAdDisplayCallback displayCallback) {
        // A request still waiting from earlier keeps this a show-when-loaded, so a plain show
        // after showWhenLoaded also waits rather than failing with ERROR_NOT_SHOWN.
        boolean wantsShow = userWantsShow || showAfterLoaded;
        // No RewardedAd exists only after a constructor failure; the wish is recorded, but nothing
        // will load.
        if (rewardedAd == null) {
            this.userWantsShow = wantsShow;
            if (displayCallback != null) {
                displayCallback.failure(lastErrorCode);
            }
            return;
        }
        boolean loaded = rewardedAd.isLoaded();
        if (DEBUG) {
            Log.v(LOG_TAG, "show()-> loaded = " + loaded + " , pre user want show = " + userWantsShow);
        }
        if (activity != null && loaded) {
            // The ad goes up now, so any waiting wish is spent and this call's callback takes the
            // slot.
            userWantsShow = false;
            this.displayCallback = displayCallback;
            // This callback can be used to track the state for the currently loaded rewarded ad.
            RewardedAdCallback rewardedAdCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    if (DEBUG) {
                        Log.v(LOG_TAG, "onRewardedAdOpened()-> ");
                    }
                    // successful is sent on open but the callback is kept, so the same caller can
                    // still receive userEarnedReward afterwards.
                    GameAdDisplayCallback displayCallback = RewardedAdManager.this.displayCallback;
                    if (displayCallback != null) {
                        displayCallback.successful();
                    }
                    if (rewardedCallback != null) {
                        rewardedCallback.onRewardedAdOpened();
                    }
                }

                @Override
                public void onRewardedAdClosed() {
                    if (DEBUG) {
                        Log.v(LOG_TAG, "onRewardedAdClosed()-> ");
                    }
                    if (rewardedCallback != null) {
                        rewardedCallback.onRewardedAdClosed();
                    }
                    loading = false;
                    RewardedAdManager.this.displayCallback = null;
                    // No reload for a destroyed activity; otherwise the next ad is loaded ahead of
                    // the next show.
                    if (activity.isDestroyed()) {
                        return;
                    }
                    initAndLoad(activity, adUnitId);
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    if (DEBUG) {
                        Log.v(LOG_TAG, "onUserEarnedReward()-> ");
                    }
                    GameAdDisplayCallback displayCallback = RewardedAdManager.this.displayCallback;
                    RewardedAdManager.this.displayCallback = null;
                    // The SDK item is wrapped so callers see only GameRewardItem.
                    RewardItemAdapter rewardItemAdapter = new RewardItemAdapter(rewardItem);
                    if (displayCallback != null) {
                        displayCallback.userEarnedReward(rewardItemAdapter);
                    }
                    if (rewardedCallback != null) {
                        rewardedCallback.onUserEarnedReward(rewardItemAdapter);
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    if (DEBUG) {
                        Log.v(LOG_TAG, "onRewardedAdFailedToShow()-> reason = " + errorCode);
                    }
                    // Cleared as on a close, so a show request after this failure starts a new
                    // load once this ad is used up.
                    loading = false;
                    GameAdDisplayCallback displayCallback = RewardedAdManager.this.displayCallback;
                    RewardedAdManager.this.displayCallback = null;
                    if (displayCallback != null) {
                        displayCallback.failure(errorCode);
                    }
                    if (rewardedCallback != null) {
                        rewardedCallback.onRewardedAdFailedToShow(errorCode);
                    }
                }
            };
            // The cover is closed just before the ad itself is shown.
            if (pendingRequestId > 0) {
                AdProcessActivity.notifyFinished(pendingRequestId);
                pendingRequestId = 0;
            }
            rewardedAd.show(activity, rewardedAdCallback);
        } else {
            if (activity == null) {
                if (displayCallback != null) {
                    displayCallback.failure(ERROR_NO_ACTIVITY);
                }
                return;
            }
            // Fails fast only when no load is running; with a load already in flight, the request
            // waits for it even while the network is lost.
            if (!loading && NetStateSync.getNetState() == NetworkType.LOST) {
                if (DEBUG) {
                    Log.v(LOG_TAG, "show()-> load fail and current net is lost");
                }
                if (displayCallback != null) {
                    displayCallback.failure(ERROR_NO_NETWORK);
                }
                return;
            }
            // Worked case: showWhenLoaded with nothing loaded and no cover sets pendingRequestId
            // to, say, 90000, launches the cover with that id and keeps the callback. The later
            // load then calls showWhenLoaded again, reaches the loaded branch, notifies request
            // 90000 and shows.
            if (wantsShow) {
                // A cover still up for an earlier waiting request is kept. That request's callback
                // is replaced, then fails with ERROR_NOT_SHOWN.
                GameAdDisplayCallback replaced = null;
                if (pendingRequestId == 0) {
                    pendingRequestId = SystemClock.elapsedRealtime();
                    // cover the screen until the ad is shown or fails to load
                    AdProcessActivity.launch(activity, pendingRequestId);
                } else {
                    replaced = this.displayCallback;
                }
                this.displayCallback = displayCallback;
                if (replaced != null) {
                    replaced.failure(ERROR_NOT_SHOWN);
                }
            } else {
                // A plain show with nothing loaded and no earlier waiting request fails at once,
                // though a load still starts below.
                this.displayCallback = null;
                if (displayCallback != null) {
                    displayCallback.failure(ERROR_NOT_SHOWN);
                }
            }
            this.userWantsShow = wantsShow;
            // A load starts only if none is running; for a running load, the userWantsShow value
            // set above decides whether its success shows the ad.
            if (!loading) {
                if (DEBUG) {
                    Log.v(LOG_TAG, "show()-> load fail ! reload");
                }
                initAndLoad(activity, adUnitId);
            }
        }
    }

    /**
     * Exposes the SDK RewardItem's type and amount through GameRewardItem by forwarding each call.
     */
    private static class RewardItemAdapter implements GameRewardItem {

        private final RewardItem rewardItem;

        private RewardItemAdapter(@NonNull RewardItem rewardItem) {
            this.rewardItem = rewardItem;
        }

        @Override
        public String getType() {
            return rewardItem.getType();
        }

        @Override
        public int getAmount() {
            return rewardItem.getAmount();
        }
    }

    /**
     * Collects the activity and callbacks; for a non-null activity, build returns the manager
     * cached for that activity.
     */
    public static class RewardedAdBuilder {
        @Nullable
        private final FragmentActivity activity;
        private GameRewardedAdLoadCallback loadCallback;
        private GameRewardedAdCallback rewardedCallback;

        public RewardedAdBuilder(@Nullable FragmentActivity activity) {
            this.activity = activity;
        }

        public RewardedAdBuilder setLoadCallback(GameRewardedAdLoadCallback loadCallback) {
            this.loadCallback = loadCallback;
            return this;
        }

        public RewardedAdBuilder setRewardedCallback(GameRewardedAdCallback rewardedCallback) {
            this.rewardedCallback = rewardedCallback;
            return this;
        }

        public RewardedAdManager build() {
            // A null activity gets a new, uncached manager whose constructor reports
            // ERROR_NO_ACTIVITY to the load callback.
            if (activity == null) {
                return new RewardedAdManager(null, loadCallback, rewardedCallback);
            }
            // Callbacks set on this builder are used only if no manager is cached yet for this
            // activity.
            return AdLifecycleObserver.getRewardedAd(activity, loadCallback, rewardedCallback);
        }
    }
}
