/*
 * Keeps a channel list with the time it was loaded, so callers can tell when it is stale.
 */
package com.transsion.gamepay.onlinepay.model;

import android.os.SystemClock;

import com.transsion.gamepay.onlinepay.jsonbean.PayChannelInfo;

import java.util.List;

/**
 * 支付渠道列表缓存
 */
public class ChannelCache {
    // 5分钟
    private static final long CACHE_EXPIRATION_TIME = 5 * 60 * 1000;
    /**
     * Taken from elapsedRealtime, which ignores wall-clock changes.
     */
    private final long loadedTime;

    public final List<PayChannelInfo> channels;

    public ChannelCache(List<PayChannelInfo> channels) {
        this.channels = channels;
        this.loadedTime = SystemClock.elapsedRealtime();
    }

    /**
     * @return 缓存是否已过期
     */
    public boolean isExpired() {
        // Exactly 300000 ms after loading still counts as fresh; expiry needs more.
        return SystemClock.elapsedRealtime() - this.loadedTime > CACHE_EXPIRATION_TIME;
    }

}
