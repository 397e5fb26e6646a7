/*
 * Builds a labelled snapshot of the stored account and device details as string pairs, all read
 * from one call to UserHelper.loadUser.
 */
package com.transsion.gamepay.core.id;

import androidx.core.util.Pair;

import com.transsion.gamepay.core.jsonbean.AccountInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 获取用户信息
 */
public final class DeviceInfoSnapshot {
    /**
     * Returns a new list on each call, in the fixed order added below. Each value is the raw
     * field, so a field that was never set gives a null second element.
     */
    public static List<Pair<String, String>> testOf() {
        // The result must be non-null, since every line after this reads its fields.
        AccountInfo accountInfo = UserHelper.loadUser(null);
        List<Pair<String, String>> result = new ArrayList<>();
        result.add(Pair.create("UserId", accountInfo.uid));
        result.add(Pair.create("GAID", accountInfo.gAID));
        result.add(Pair.create("AndroidId", accountInfo.androidId));
        result.add(Pair.create("WLAN0", accountInfo.wlan0));
        result.add(Pair.create("P2P0", accountInfo.p2p0));
        result.add(Pair.create("UUID", accountInfo.uuid));
        result.add(Pair.create("Token", accountInfo.token));
        result.add(Pair.create("Brand", accountInfo.brand));
        result.add(Pair.create("Mode", accountInfo.model));
        result.add(Pair.create("Hardware", accountInfo.hardware));
        result.add(Pair.create("Fingerprint", accountInfo.fingerprint));
        result.add(Pair.create("Host", accountInfo.host));
        result.add(Pair.create("Product", accountInfo.product));
        result.add(Pair.create("SdkInt", accountInfo.sdkInt + ""));
        result.add(Pair.create("SupportedAbis", Arrays.toString(accountInfo.supportedAbis)));
        result.add(Pair.create("User", accountInfo.user));
        // time is read as milliseconds since the epoch and printed in the default time zone. For
        // example, 0 prints as 1970/01/01 00:00:00 under UTC.
        result.add(Pair.create("Time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(accountInfo.time))));
        return result;
    }
}
