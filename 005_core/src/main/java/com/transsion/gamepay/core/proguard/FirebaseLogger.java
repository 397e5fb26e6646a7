package com.transsion.gamepay.core.proguard;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.gamepay.core.GameInitializerProvider;

public final class FirebaseLogger {
    private static final String TAG = "FirebaseLog";
    private static final boolean DEBUG = false;

    private static volatile FirebaseAnalytics analytics;

    /**
     * Created once via double-checked locking on the volatile field; the first call needs
     * GameInitializerProvider to already hold a context.
     */
    private static FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            synchronized (FirebaseLogger.class) {
                if (analytics == null) {
                    Context context = GameInitializerProvider.get().context;
                    analytics = FirebaseAnalytics.getInstance(context);
                }
            }
        }
        return analytics;
    }

    public static void logEvent(String event, Bundle bundle) {
        getAnalytics().logEvent(event, bundle);
    }
}
