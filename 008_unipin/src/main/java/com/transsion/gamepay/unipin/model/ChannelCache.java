/*
 * Holds a channel list with the elapsed-realtime moment it was built. isExpired compares against
 * that moment, which ignores wall-clock changes.
 */
package com.transsion.gamepay.unipin.model;

import android.os.SystemClock;

import com.transsion.gamepay.unipin.jsonbean.PayChannelInfo;

import java.util.List;

public class ChannelCache {

    // 缓存的有效期 5分钟
    private static final long CACHE_VALID_TIME = 5 * 60 * 1000;

    private final long loadedAt;

    public final List<PayChannelInfo> channels;

    public ChannelCache(List<PayChannelInfo> channels) {
        this.channels = channels;
        this.loadedAt = SystemClock.elapsedRealtime();
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() - loadedAt > CACHE_VALID_TIME;
    }
}
