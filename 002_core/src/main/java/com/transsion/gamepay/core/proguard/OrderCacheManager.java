/*
 * Keeps one pending order for later verification. It is held as a volatile in-memory copy and as
 * Gson JSON under WAIT_VERIFY_KEY in encrypted SharedPreferences. cacheOrder writes both,
 * clearCache removes both, and getCachedOrder reads the memory copy, loading from preferences at
 * most once per process through the loaded flag. Readers get a clone rather than the cached object
 * itself.
 */
package com.transsion.gamepay.core.proguard;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamepay.core.PayParams;
import com.transsion.gamepay.core.jsonbean.OrderCache;
import com.transsion.gamepay.core.jsonbean.OrderRecord;

/**
 * 负责管理暂存到本地的待上报订单。
 */
public class OrderCacheManager {

    // 调试开关
    public static final boolean DEBUG = false;
    public static final String TAG = "OrderCacheManager";

    public static final String WAIT_VERIFY_KEY = "key.wait.verify.order";

    // 存储缓存任务
    public static volatile OrderCache cachedOrder;
    //判断是否缓读取过订单
    public static volatile boolean loaded;

    // 清除缓存
    public static void clearCache() {
        // The memory copy is cleared first, so readers see no order even before the asynchronous
        // apply has written to disk.
        cachedOrder = null;
        EncryptedSpUtil.getSecuritySp().edit()
                .remove(WAIT_VERIFY_KEY)
                .apply();
    }

    // 缓存数据
    public static void cacheOrder(PayParams params, OrderRecord orderRecord) {
        // Orders with a supplementId are never stored. Each stored order replaces the previous
        // one, so only the latest survives.
        if (!TextUtils.isEmpty(orderRecord.supplementId)) {
            return;
        }

        // 数据复制到全局缓存
        OrderCache orderCache = new OrderCache();
        // The copies are taken before publishing, so later edits the caller makes to params or
        // orderRecord do not reach the cache through these references.
        orderCache.payParams = params.clone();
        orderCache.orderRecord = orderRecord.clone();
        cachedOrder = orderCache;

        // 同步更新SharedPreferences
        Gson gson = new Gson();
        String json = gson.toJson(orderCache);
        EncryptedSpUtil.getSecuritySp().edit().putString(WAIT_VERIFY_KEY, json).apply();
    }

    // 获取缓存数据
    public static OrderCache getCachedOrder() {
        OrderCache order = cachedOrder; // 局部变量保存全局缓存，减少频繁锁定
        if (order != null) {
            return order.clone();
        }

        // Double-checked load. The flag is set before reading, so an empty or unparsable entry is
        // not read again, and calls return null until cacheOrder stores something.
        if (!loaded) {
            synchronized (OrderCacheManager.class) {
                if (!loaded) {
                    loaded = true;
                    cachedOrder = order = loadCachedOrder();
                }
            }
        }
        return order == null ? null : order.clone();
    }

    // 首次读取
    public static OrderCache loadCachedOrder() {
        SharedPreferences preferences = EncryptedSpUtil.getSecuritySp();
        String json = preferences.getString(WAIT_VERIFY_KEY, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            // Any Gson exception, such as malformed JSON, is swallowed and reported as no cached
            // order.
            return gson.fromJson(json, OrderCache.class);
        } catch (Exception e) {
            // 解析失败时视为无缓存
        }
        return null;
    }

}
