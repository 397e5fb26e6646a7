/*
 * Reads device identifiers: the advertising ID from Play services, ANDROID_ID from secure
 * settings, the wlan0 and p2p0 MAC addresses from the network interfaces, and a three-digit MCC.
 * Each reader takes its Context from GameCoreInitializer, so init must run first. Expected
 * failures become null rather than exceptions. mcc also reports its start and its outcome to an
 * optional GameCoreTracker.
 */
package com.transsion.gamecore.util;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.track.GameCoreTracker;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceParams {
    /**
     * Returns null when Play services are missing or fail, and on the main thread, where Play
     * services refuse this blocking call.
     */
    public static String getAdvertisingId() {
        Application application = GameCoreInitializer.get().application;
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(application);
            return info == null ? null : info.getId();
        } catch (GooglePlayServicesNotAvailableException |
                GooglePlayServicesRepairableException |
                IOException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAndroidId() {
        // The resolver is fetched outside the try, so a failure at this step is not turned into
        // null.
        ContentResolver cr = GameCoreInitializer.get().application.getContentResolver();
        try {
            // Any failure reading the setting yields null.
            return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the hardware addresses of interfaces named wlan0 and p2p0; interfaces without one are
     * skipped. If enumeration fails, both stay null.
     */
    public static NetworkInterfaceInfo getMacAddresses() {
        Enumeration<NetworkInterface> interfaces = null;

        // Each address stays null unless a matching interface has one. toHexString keeps null as
        // null and turns 6 bytes into 12 hex digits.
        byte[] wlan0 = null;
        byte[] p2p0 = null;

        try {
            // A null result, meaning no interfaces were found, is covered by the check below, just
            // like the exception.
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (interfaces != null) {
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                byte[] mac = null;
                try {
                    // Returns null when the interface has no hardware address or the address may
                    // not be read. The interface is then skipped.
                    mac = networkInterface.getHardwareAddress();
                } catch (SocketException e) {
                    e.printStackTrace();
                }

                if (mac == null) {
                    continue;
                }

                // Names must match exactly, so wlan1 is ignored. If two interfaces share a name,
                // the last one seen wins.
                String interfaceName = networkInterface.getDisplayName();
                if ("wlan0".equals(interfaceName)) {
                    wlan0 = mac;
                } else if ("p2p0".equals(interfaceName)) {
                    p2p0 = mac;
                }
            }
        }

        // p2p0 is passed first, then wlan0.
        return new NetworkInterfaceInfo(HexUtil.toHexString(p2p0), HexUtil.toHexString(wlan0));
    }

    // Returns the MCC (first three digits of the operator code), preferring the configured test values.
    public static String mcc(GameCoreTracker tracker, String testMccMnc, String testMccMnc2) {
        // The tracker may be null. Both tracker calls are guarded, so whenever the method returns
        // normally, a start and a result are reported as a pair.
        if (tracker != null) {
            tracker.onMccStart();
        }

        String override = null;
        GameCoreInitializer initializer = GameCoreInitializer.get();
        // Test values apply only in debuggable builds; testMccMnc wins over testMccMnc2, and both
        // are trimmed.
        if (initializer.debuggable) {
            // A blank test value such as "   " counts as length 0 and falls through to the next
            // choice.
            int length = testMccMnc == null ? 0 : testMccMnc.trim().length();
            int length2 = testMccMnc2 == null ? 0 : testMccMnc2.trim().length();
            if (length > 0) {
                override = testMccMnc.trim();
            } else if (length2 > 0) {
                override = testMccMnc2.trim();
            }
        }

        // At this point override is null only in non-debuggable builds or when both test values
        // are blank. Only then is the SIM asked.
        if (override == null || override.length() == 0) {
            Context context = GameCoreInitializer.get().application;
            // getSimOperator gives MCC followed by MNC, e.g. "310260", which the cut below turns
            // into "310".
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Falls back to the SIM operator, which may be empty when no SIM is ready.
            override = manager.getSimOperator();
        }

        // Shorter values are kept whole: "12" stays "12", while "12345" becomes "123".
        if (override != null && override.length() >= 3) {
            override = override.substring(0, 3);
        }

        if (tracker != null) {
            // The tracker records whether a non-blank value was found, and that value.
            boolean valid = override != null && override.trim().length() > 0;
            // An empty SIM operator is reported as invalid, and the empty string is still passed
            // along and returned.
            tracker.onMccResult(valid, override);
        }

        // The result can be "" when no SIM is ready and no test value applies, so callers must
        // treat an empty result as absent.
        return override;
    }
}
