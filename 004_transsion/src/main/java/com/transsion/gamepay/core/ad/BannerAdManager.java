/*
 * Places an adaptive banner AdView inside the activity's banner_ad_container view and loads it
 * when a show is requested. The builder finds the container up front. The constructor either
 * stores an error code and reports failure to the listener, or creates the AdView and attaches it
 * once the container has a measured width. Until that attach, show requests are parked in
 * showWhenLoaded and pendingCallback, and attachAdView replays them. Loads run on the main thread,
 * and each display callback goes to BannerAdListenerAdapter, which answers it once on the next
 * load result.
 */
package com.transsion.gamepay.core.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.transsion.gamepay.core.AdConfig;
import com.transsion.gamepay.core.R;

public class BannerAdManager implements AdController {
    private static final String TAG = "GameBannerAd";
    /**
     * Evaluated once when the class loads: verbose logging is on for a debuggable initializer or
     * when this tag is loggable at VERBOSE.
     */
    private static final boolean DEBUG = AdConfig.getGameInitializer().debuggable || Log.isLoggable(TAG, Log.VERBOSE);
    /**
     * Null when construction failed; otherwise the AdListener set on the AdView, through which
     * loadAd passes the display callback.
     */
    private final BannerAdListenerAdapter listener;
    public static class BannerAdBuilder {
        @Nullable private final Activity activity;
        private final ViewGroup container;
        private GameAdListener listener;
        public BannerAdBuilder(@Nullable Activity activity) {
            this.activity = activity;
            // The container is looked up once, here, so it must already be in the activity's
            // layout when the builder is made; a null activity leaves it null and the manager
            // reports ERROR_NO_ACTIVITY.
            this.container = activity == null ? null : findContainer(activity);
        }

        public BannerAdBuilder setListener(GameAdListener listener) {
            this.listener = listener;
            return this;
        }

        public BannerAdManager build() {
            return new BannerAdManager(this);
        }

        @Nullable
        private ViewGroup findContainer(Activity activity) {
            View container = activity.findViewById(R.id.banner_ad_container);
            ViewGroup target = null;
            if (container instanceof ViewGroup) {
                target = (ViewGroup) container;
            }
            return target;
        }
    }

    /**
     * Callback kept by loadAd while the AdView is not attached yet and there is no construction
     * error; attachAdView takes it and replays the show.
     */
    private GameAdDisplayCallback pendingCallback;
    /**
     * Stays null until attachAdView runs, possibly after construction; loadAd tells "not ready
     * yet" from "failed" by errorCode.
     */
    private AdView adView;
    private boolean showWhenLoaded;
    /**
     * Null unless construction failed; when set, loadAd fails callbacks at once instead of parking
     * them.
     */
    private Integer errorCode;
    private static class BannerAdListenerAdapter extends AdListener {
        private final GameAdListener listener;
        /**
         * Set for each load request and cleared after the first result, so each callback hears
         * success or failure once.
         */
        private GameAdDisplayCallback pendingCallback;
        private BannerAdListenerAdapter(GameAdListener listener) {
            this.listener = listener;
        }

        private void setPendingCallback(@Nullable GameAdDisplayCallback pendingCallback) {
            this.pendingCallback = pendingCallback;
        }

        @Override public void onAdLoaded() {
            if (DEBUG) Log.v(TAG, "onAdLoaded()-> ");
            if (listener != null) listener.onAdLoaded();
            if (pendingCallback != null) {
                pendingCallback.successful();
                setPendingCallback(null);
            }
        }

        @Override public void onAdFailedToLoad(int errorCode) {
            if (DEBUG) Log.v(TAG, "onAdFailedToLoad()-> reason = " + errorCode);
            if (listener != null) listener.onAdFailedToLoad(errorCode);
            if (pendingCallback != null) {
                pendingCallback.failure(errorCode);
                setPendingCallback(null);
            }
        }

        @Override public void onAdOpened() {
            if (DEBUG) Log.v(TAG, "onAdOpened()-> ");
            if (listener != null) listener.onAdOpened();
        }

        @Override public void onAdClicked() {
            if (DEBUG) Log.v(TAG, "onAdClicked()-> ");
            if (listener != null) listener.onAdClicked();
        }

        @Override public void onAdLeftApplication() {
            if (DEBUG) Log.v(TAG, "onAdLeftApplication()-> ");
            if (listener != null) listener.onAdLeftApplication();
        }

        @Override public void onAdClosed() {
            if (DEBUG) Log.v(TAG, "onAdClosed()-> ");
            if (listener != null) listener.onAdClosed();
        }

        @Override public void onAdImpression() {
            if (DEBUG) Log.v(TAG, "onAdImpression()-> ");
            if (listener != null) listener.onAdImpression();
        }
    }

    private BannerAdManager(BannerAdBuilder builder) {
        String adUnitId = AdConfig.getBannerUnitId();
        if (adUnitId == null || adUnitId.trim().length() == 0) {
            // No ad unit id configured
            adView = null;
            listener = null;
            errorCode = AdErrorCodes.ERROR_NO_AD_UNIT_ID;
            if (builder.listener != null) {
                builder.listener.onAdFailedToLoad(errorCode);
            }
            return;
        }

        final ViewGroup container = builder.container;
        final Activity activity = builder.activity;
        if (container == null || activity == null || activity.isDestroyed()) {
            adView = null;
            listener = null;
            errorCode = AdErrorCodes.ERROR_NO_ACTIVITY;
            if (builder.listener != null) builder.listener.onAdFailedToLoad(errorCode);
            return;
        }

        // A banner left in the container by an earlier manager is removed and destroyed first, so
        // only one AdView with this id remains in the container.
        View banner = container.findViewById(R.id.banner_ad);
        if (banner instanceof AdView) {
            container.removeView(banner);
            ((AdView) banner).destroy();
        }

        final AdView adView = new AdView(activity);
        adView.setId(R.id.banner_ad);
        adView.setAdUnitId(adUnitId);
        if (DEBUG) Log.v(TAG, "setAdUnitId()-> adUnitId = " + adUnitId);

        // Attachment happens now or on a later pre-draw pass. At this point showWhenLoaded is
        // false and pendingCallback is null, so an immediate attach starts no load before listener
        // is set below.
        waitForWidthThenAttach(builder.container, adView);

        listener = new BannerAdListenerAdapter(builder.listener);
        adView.setAdListener(listener);
    }

    private void waitForWidthThenAttach(final ViewGroup container, final AdView adView ) {

        final int width = container.getMeasuredWidth();

        // A width of 0 means the container has not been measured yet, and no banner size can be
        // computed from it.
        if (width > 0) {
            // 容器宽度获取成功
            attachAdView(adView, container, width);
            return;
        }

        container
                .getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // 容器已测量，获取宽度
                        final int width = container.getMeasuredWidth();
                        // Removing the listener first makes the attach run only once; returning
                        // true lets this frame draw.
                        container.getViewTreeObserver().removeOnPreDrawListener(this);
                        attachAdView(adView, container, width);
                        return true;
                    }
                });
    }

    private void attachAdView(AdView adView, ViewGroup container, int width) {
        // The adaptive size API takes dp: for example, 1080 px at density 3.0 gives 360 dp.
        int formatSize = convertPxToDp(width);
        if (DEBUG) Log.d(TAG, "setAdSize()-> size = " + width + " , formatSize = " + formatSize);
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(container.getContext(), formatSize));
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(adView);
        // The field is set only after the view is sized and added, so loadAd never loads into an
        // unattached AdView.
        BannerAdManager.this.adView = adView;

        if (showWhenLoaded || pendingCallback != null) {
            showWhenLoaded = false;
            // a show, or a show-if-ready with a callback, was requested before the view was
            // attached
            GameAdDisplayCallback callback = pendingCallback;
            pendingCallback = null;
            // Replays through showWhenLoaded, so the load goes through main-thread dispatch and
            // the adapter receives the parked callback.
            showWhenLoaded(callback);
        }
    }

    /**
     * The AdView is left in place; a later manager built for the same container destroys it in its
     * constructor.
     */
    @Override public void destroy() {
        // Do nothing.
        return;
    }

    @Override public void showWhenLoaded(@Nullable final GameAdDisplayCallback callback) {
        showOnMainThread(true, callback);
    }

    @Override public void show(@Nullable final GameAdDisplayCallback callback) {
        showOnMainThread(false, callback);
    }

    /**
     * Calls from other threads are posted to the shared main-thread handler, so loadAd always runs
     * on the main thread.
     */
    private void showOnMainThread(final boolean showAfterLoaded, @Nullable final GameAdDisplayCallback callback) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadAd(showAfterLoaded, callback);
        } else {
            AdConfig.getGameInitializer().mainThreadHandler.post(() -> loadAd(showAfterLoaded, callback));
        }
    }

    private void loadAd(boolean showAfterLoaded, @Nullable GameAdDisplayCallback callback) {
        // The kept flag preserves an earlier showWhenLoaded request across later show calls made
        // before the attach.
        boolean wantsShow = showWhenLoaded || showAfterLoaded;
        if (adView == null) {
            // not init
            showWhenLoaded = wantsShow;
            if (errorCode == null) {
                // Still waiting for the container width: each call replaces the kept callback, and
                // attachAdView replays the latest one.
                pendingCallback = callback;
            } else {
                if (callback != null) callback.failure(errorCode);
            }
            return;
        }

        // Once the view is attached, show and showWhenLoaded behave the same: each issues a fresh
        // load, and the adapter answers the callback with its result.
        listener.setPendingCallback(callback);
        AdRequest request = new AdRequest.Builder().build();
        if (DEBUG) Log.d(TAG, "show()-> isTestDevice = " + request.isTestDevice(AdConfig.getGameInitializer().application));
        adView.loadAd(request);
    }

    private int convertPxToDp(int px) {
        Display display = ((WindowManager) AdConfig.getGameInitializer().application.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Truncates toward zero, so 1081 px at density 3.0 also gives 360 dp.
        return (int) (px / metrics.density);
    }
}
