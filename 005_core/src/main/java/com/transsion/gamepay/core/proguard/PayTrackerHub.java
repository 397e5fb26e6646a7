/*
 * Holds one process-wide TrackerDispatcher: getTracker returns it for reporting, and track and
 * untrack add or remove trackers on it.
 */
package com.transsion.gamepay.core.proguard;

public final class PayTrackerHub {

    private static final TrackerDispatcher dispatcher = new TrackerDispatcher();

    public static AnalyticsEvents getTracker() {
        return dispatcher;
    }

    public static void track(Object tracker) {
        dispatcher.addTracker(tracker);
    }

    public static void untrack(Object tracker) {
        dispatcher.removeTracker(tracker);
    }
}
