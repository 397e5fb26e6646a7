/*
 * Immutable pair of address strings, one for the p2p0 interface and one for wlan0, as the toString
 * labels show.
 */
package com.transsion.gamepay.core.bean;

import androidx.annotation.NonNull;

public class NetworkInterfaceInfo {
    public final String p2pAddress;
    public final String wlanAddress;

    public NetworkInterfaceInfo(String p2pAddress, String wlanAddress) {
        this.p2pAddress = p2pAddress;
        this.wlanAddress = wlanAddress;
    }

    /**
     * Single quotes around each value show null and empty apart, as 'null' versus ''.
     */
    @NonNull
    @Override
    public String toString() {
        return "NetworkInterfaceInfo{" +
                "p2p0='" + p2pAddress + '\'' +
                ", wlan0='" + wlanAddress + '\'' +
                '}';
    }
}
