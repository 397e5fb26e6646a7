// Stands in for Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

/**
 * One ad request. The load answers of this stand-in: an ad unit id of the form
 * "ca-app-pub-&lt;digits&gt;/&lt;digits&gt;" loads, any other fails with ERROR_CODE_INVALID_REQUEST.
 */
public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    /**
     * True when this device's Android id is one of the configured test device ids.
     */
    public boolean isTestDevice(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Compares the raw Android id, where the SDK matches a hash of it.
        return MobileAds.requestConfiguration.testDeviceIds.contains(id);
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
