/*
 * Forwards events to one FirebaseAnalytics instance, which is built lazily from the application
 * that GameCoreInitializer holds.
 */
package com.transsion.gamecore.statistics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.gamecore.GameCoreInitializer;

public final class FirebaseHelper {
    private static final String TAG = "FirebaseLog";
    private static final boolean DEBUG = false;

    /**
     * volatile, so a thread that sees it non-null outside the lock also sees a fully built
     * instance.
     */
    private static volatile FirebaseAnalytics analytics;

    /**
     * Created once via double-checked locking on the volatile field; the first call needs
     * GameCoreInitializer to already hold the application.
     */
    private static FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            synchronized (FirebaseHelper.class) {
                if (analytics == null) {
                    Context context = GameCoreInitializer.get().application;
                    analytics = FirebaseAnalytics.getInstance(context);
                }
            }
        }
        return analytics;
    }

    public static void logEvent(String event, Bundle bundle) {
        // The event name and bundle are passed through unchanged.
        getAnalytics().logEvent(event, bundle);
    }
}
