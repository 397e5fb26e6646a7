/*
 * Combines four tracker interfaces into one type for a single implementation.
 */
package com.transsion.gamepay.core.proguard;

public interface AnalyticsEvents extends InitTracker, MessageCallback, MccTracker, CompositeTracker {
}
