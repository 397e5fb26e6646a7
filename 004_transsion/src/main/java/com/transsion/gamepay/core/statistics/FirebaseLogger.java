/*
 * Sends analytics events to Firebase through one FirebaseAnalytics instance, created lazily on
 * first use from the context held by AdConfig's initializer.
 */
package com.transsion.gamepay.core.statistics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.gamepay.core.AdConfig;

/**
 * Firebase 统计
 */
public final class FirebaseLogger {

    private static final String TAG = "FirebaseLog";
    private static final boolean DEBUG = false;
    private static volatile FirebaseAnalytics analytics;

    /**
     * Double-checked locking on the volatile field creates the instance only once, even when
     * several threads log their first event at the same moment.
     */
    private static FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            synchronized (FirebaseLogger.class) {
                if (analytics == null) {
                    analytics = FirebaseAnalytics.getInstance(AdConfig.getInitializer().context);
                }
            }
        }
        return analytics;
    }

    /**
     * Firebase 上报统计
     * @param eventName 事件名称
     * @param bundle 参数
     */
    public static void logEvent(String eventName, Bundle bundle) {
        getAnalytics().logEvent(eventName, bundle);
    }
}
