// Stands in for Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A full-screen ad. loadAd answers on the main looper (a known ad unit id loads, see AdRequest).
 * show puts the ad on screen as a full-screen dialog over the context's activity, once per load:
 * onAdOpened when it shows, onAdClosed when the user closes it (Back, or the dialog's dismiss).
 */
public final class InterstitialAd {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final String unitId = adUnitId;
        loading = true;
        mainHandler.post(() -> {
            loading = false;
            // A null id fails through the listener, where the SDK throws IllegalStateException;
            // the format alone decides, with no fetch.
            loaded = unitId != null && unitId.matches("ca-app-pub-\\d+/\\d+");
            if (adListener == null) {
                return;
            }
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // A Dialog needs an Activity context; the SDK opens its own ad activity.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = new TextView(context);
        ad.setText("Test ad " + adUnitId);
        ad.setGravity(Gravity.CENTER);
        dialog.setContentView(ad);
        dialog.setOnShowListener(d -> {
            if (adListener != null) {
                adListener.onAdOpened();
            }
        });
        dialog.setOnDismissListener(d -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
        dialog.show();
    }
}
