/*
 * Transport type constants, chosen from NetworkCapabilities or ConnectivityManager by SDK level,
 * plus a mapper from a type to a log label.
 */
package com.transsion.gamepay.core.proguard;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

public class NetworkTransport {
    public static final int NO_NETWORK = -1;
    public static final int TRANSPORT_CELLULAR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ?
            NetworkCapabilities.TRANSPORT_CELLULAR : ConnectivityManager.TYPE_MOBILE;
    public static final int TRANSPORT_WIFI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ?
            NetworkCapabilities.TRANSPORT_WIFI : ConnectivityManager.TYPE_WIFI;
    public static final int TRANSPORT_OTHER = 7;

    /**
     * Anything not matched falls through to the UNKNOWN prefix, including TRANSPORT_OTHER: 7 gives
     * "UNKNOWN_7", while -1 gives "LOST".
     */
    public static String transportName(int transport) {
        if (transport == NO_NETWORK) {
            return "LOST";
        }

        if (transport == TRANSPORT_CELLULAR) {
            return "TRANSPORT_CELLULAR";
        }

        if (transport == TRANSPORT_WIFI) {
            return "TRANSPORT_WIFI";
        }

        return "UNKNOWN_" + transport;
    }
}
