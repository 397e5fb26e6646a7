/*
 * Network type constants plus a name lookup. LOST and TRANSPORT_OTHER are fixed values. Cellular
 * and Wi-Fi take NetworkCapabilities transport values on API 21 and above, and ConnectivityManager
 * type values below that.
 */
package com.transsion.gamecore.netstate;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

public class NetworkType {
    public static final int LOST = -1;
    public static final int TRANSPORT_CELLULAR;
    public static final int TRANSPORT_WIFI;
    public static final int TRANSPORT_OTHER = 7;

    static {
        // Picked once, at class load, from the running SDK level.
        TRANSPORT_CELLULAR = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? NetworkCapabilities.TRANSPORT_CELLULAR : ConnectivityManager.TYPE_MOBILE);
        TRANSPORT_WIFI = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? NetworkCapabilities.TRANSPORT_WIFI : ConnectivityManager.TYPE_WIFI);
    }

    public static String toName(final int type) {
        if (type == LOST) {
            return "LOST";
        } else if (type == TRANSPORT_CELLULAR) {
            return "TRANSPORT_CELLULAR";
        } else if (type == TRANSPORT_WIFI) {
            return "TRANSPORT_WIFI";
        } else {
            // TRANSPORT_OTHER has no named case, so 7 prints as UNKNOWN_7.
            return ("UNKNOWN_" + type);
        }
    }

}
