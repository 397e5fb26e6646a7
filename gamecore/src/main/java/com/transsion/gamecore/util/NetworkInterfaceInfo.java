/*
 * Immutable pair of address strings, one for the p2p0 interface and one for wlan0; the constructor
 * accepts null for either.
 */
package com.transsion.gamecore.util;

import androidx.annotation.NonNull;

public class NetworkInterfaceInfo {
    public final String p2p0Address;
    public final String wlan0Address;

    public NetworkInterfaceInfo(String p2p0Address, String wlan0Address) {
        this.p2p0Address = p2p0Address;
        this.wlan0Address = wlan0Address;
    }

    @NonNull
    @Override
    public String toString() {
        // A null field prints as null inside the quotes.
        return "NetworkInterfaceInfo{" +
                "p2p0='" + p2p0Address + '\'' +
                ", wlan0='" + wlan0Address + '\'' +
                '}';
    }
}
