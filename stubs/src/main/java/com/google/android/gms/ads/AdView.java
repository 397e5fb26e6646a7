// Stands in for Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner. loadAd answers on the main looper: a known ad unit id with a size set puts a visible
 * ad view of that size inside this view, then calls onAdLoaded; otherwise onAdFailedToLoad.
 */
public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final String unitId = adUnitId;
        final AdSize size = adSize;
        mainHandler.post(() -> {
            AdListener listener = adListener;
            // A missing size or id fails through the listener here, where the SDK throws
            // IllegalStateException; a set id loads by its format alone, with no network fetch.
            if (size == null || unitId == null || !unitId.matches("ca-app-pub-\\d+/\\d+")) {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
                return;
            }
            TextView ad = new TextView(getContext());
            ad.setText("Test ad " + unitId);
            ad.setGravity(Gravity.CENTER);
            ad.setBackgroundColor(Color.LTGRAY);
            float density = getResources().getDisplayMetrics().density;
            removeAllViews();
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(size.height * density)));
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        adListener = null;
        removeAllViews();
    }
}
