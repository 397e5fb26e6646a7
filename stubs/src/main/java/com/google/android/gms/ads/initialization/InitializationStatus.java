// Stands in for Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
package com.google.android.gms.ads.initialization;

/**
 * Handed to OnInitializationCompleteListener; the callers read nothing from it.
 */
public final class InitializationStatus {
}
