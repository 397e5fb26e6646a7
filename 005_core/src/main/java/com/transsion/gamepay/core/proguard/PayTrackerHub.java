package com.transsion.gamepay.core.proguard;

/**
 * Holds one process-wide dispatcher. Objects passed to track stay registered until untrack is
 * called with the same object.
 */
public final class PayTrackerHub {

    private static final TrackerDispatcher logger = new TrackerDispatcher();

    public static AnalyticsEvents getTracker() {
        return logger;
    }

    public static void track(Object registry) {
        logger.addTracker(registry);
    }

    public static void untrack(Object registry) {
        logger.removeTracker(registry);
    }
}
