/*
 * Builds the list of purchasable products for the current game app from stored config rows, and
 * first refreshes those rows with two encrypted server requests. A shared singleton claims each
 * request with a compare-and-set on that request's status and registers the waiting callbacks.
 * Once the requests settle, it reads the rows by app key and prices each product, either from the
 * local base-tier table by level and mcc or by converting its USD online amount. It then hands the
 * product configs to every waiting callback, once each. Priced options are also kept in a product
 * cache, which is filled by fetches and by order records. Pay channel flags and appeal info are
 * stored as JSON in encrypted preferences under per-app keys.
 */
package com.transsion.gamepay.core.proguard;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;

import com.google.gson.Gson;
import com.transsion.game.datastore.DbHelper;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.game.datastore.table.BaseConfigTable;
import com.transsion.game.datastore.table.GameConfigTable;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamepay.core.ConfigCallback;
import com.transsion.gamepay.core.bean.ProductConfig;
import com.transsion.gamepay.core.bean.RepresentationInfo;
import com.transsion.gamepay.core.bean.SupportPayTypes;
import com.transsion.gamepay.core.jsonbean.BaseConfigBean;
import com.transsion.gamepay.core.jsonbean.GameConfigBean;
import com.transsion.gamepay.core.jsonbean.GameConfigRequest;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.pay.paysdk.manager.PaySDKManager;
import com.transsion.pay.paysdk.manager.entity.ConvertPriceInfo;
import com.transsion.pay.paysdk.manager.entity.CurrencyConvertResultEntity;
import com.transsion.pay.paysdk.manager.inter.CurrencyConvertCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通道与商品配置拉取管理器
 * <p>
 * 职责：
 * 1. 根据 {@link GameConfigTable} 构建商品列表。
 * 2. 处理本地与在线的货币转换。
 * 3. 异步拉取与解析接口配置，支持回调。
 * </p>
 *
 */
public class ChannelConfigManager {

    public static final boolean DEBUG = false;

    public static final String TAG = "m";

    /**
     * Each channel moves from IDLE to LOADING when a caller claims it, then to LOADED on success
     * or back to IDLE on failure. A failed channel is therefore fetched again on the next request,
     * while requestConfig does not refetch a loaded one.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;

    /**
     * onlineStatus tracks the per-app game config request and vasStatus the base config request;
     * both are read and changed from several threads, hence the atomics.
     */
    public final AtomicInteger onlineStatus = new AtomicInteger(STATE_IDLE);
    public final AtomicInteger vasStatus = new AtomicInteger(STATE_IDLE);

    /**
     * Holds the last non-empty mcc passed with a callback; a fetch reads it when it runs, not when
     * it was requested.
     */
    public volatile String mcc;

    /**
     * Callers waiting for the next result. Each one is removed when it is notified, so it hears once.
     */
    public final CopyOnWriteArrayList<ConfigCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Maps a product id to its priced option; every access synchronizes on the map itself, since
     * fetch results and order caching can arrive on different threads.
     */
    public final SimpleArrayMap<String, PayOption> productCache = new SimpleArrayMap<>();

    /**
     * 加载通道与商品配置（对外入口）。
     * <p>
     * 说明：该方法会根据服务端接口拉取 {@link GameConfigTable}
     * 和基础配置，并自动完成本地金额与在线金额的分发。
     * </p>
     *
     * @param mcc        用于匹配本地基础档位金额的标识
     * @param callback   结果回调，拉取完成后返回商品列表
     */
    public static void loadConfig(String mcc, ConfigCallback callback, ConfigEventReporter reporter) {
        // The one reporter object is passed as both the base-config and the game-config reporter,
        // so its type must be assignable to both.
        SingletonHolder.getInstance().requestConfig(mcc, callback, reporter, reporter);
    }

    /**
     * Returns null for a product that no fetch or order has cached.
     */
    public static PayOption getCachedPrice(String productId) {
        return SingletonHolder.getInstance().getFromCache(productId);
    }

    /**
     * 缓存订单中的商品配置。
     *
     * @param orderRecord 订单信息
     */
    public static void cacheOrder(OrderRecord orderRecord) {
        if (orderRecord == null) {
            return;
        }
        // paymentType 2 is matched against the Vas flag and 1 against the online flag; any other
        // value, or a disabled channel, leaves the cache unchanged. Example: paymentType 2 with
        // supportVas 0 is skipped.
        Integer paymentType = orderRecord.paymentType;
        if (paymentType == null) {
            return;
        }
        SupportPayTypes payTypes = getPayTypes(ExecutorHolder.getInstance().appKey);
        boolean allow = (paymentType == 2 && payTypes.supportVas == 1)
                || (paymentType == 1 && payTypes.supportOnline == 1);
        if (!allow) {
            return;
        }
        // The order's own mcc and amount become the product's, and the app's current flags are
        // used as its pay types.
        ExtendedProductConfig productConfig = new ExtendedProductConfig(orderRecord.productId, orderRecord.productName,
                orderRecord.paymentLevel, orderRecord.paymentMcc, orderRecord.paymentAmount);
        PayOption payOption = new PayOption(payTypes, productConfig);
        // putCache never replaces an entry already cached for this product id.
        SingletonHolder.getInstance().putCache(payOption);
    }

    /**
     * Registers the callback and starts whichever channel requests are idle. Results reach every
     * registered callback after the requests settle, or at once when nothing is loading. A null
     * callback registers nothing and leaves mcc alone, but can still start requests.
     */
    private void requestConfig(String mcc, ConfigCallback callback, BaseConfigReporter baseConfigReporter, GameConfigReporter gameConfigReporter) {
        // Register before the state check so that a fetch already in flight also delivers to this
        // caller. The mcc is only replaced when it is non-empty.
        if (callback != null) {
            if (!TextUtils.isEmpty(mcc)) {
                this.mcc = mcc;
            }
            callbacks.add(callback);
        }

        // Both compare-and-sets always run, with no short-circuit, so each channel is claimed on
        // its own. Example: online LOADED and Vas IDLE after a failure give startOnline false,
        // startVas true and a pool of one task.
        boolean startOnline = onlineStatus.compareAndSet(STATE_IDLE, STATE_LOADING);
        boolean startVas = vasStatus.compareAndSet(STATE_IDLE, STATE_LOADING);
        if (startVas || startOnline) {
            // 场景：当前线程获得拉取权，负责本轮请求初始化。
            PendingCounter pool = new PendingCounter(startVas, startOnline) {
                @Override
                public void onIndexesChanged(@NonNull ArraySet<Integer> used, @NonNull ArraySet<Integer> released) {
                    // 场景：根据各任务是否完成更新通道状态，再拉取当前配置并分发。
                    if (vasTaskId != null) {
                        if (used.contains(vasTaskId)) {
                            vasStatus.set(STATE_LOADED);
                        } else {
                            vasStatus.set(STATE_IDLE);
                        }
                    }
                    if (onlineTaskId != null) {
                        if (used.contains(onlineTaskId)) {
                            onlineStatus.set(STATE_LOADED);
                        } else {
                            onlineStatus.set(STATE_IDLE);
                        }
                    }
                    // Reads the stored mcc here, because a later caller may have updated it while
                    // the requests were running.
                    fetchConfigs(ChannelConfigManager.this.mcc, baseConfigReporter);
                }
            };
            // 场景：需要拉取 Vas 与在线通道配置时触发并行请求。
            if (startVas) {
                // The id is stored on the pool before the request starts, because requestVasConfig
                // can mark it released before returning when formatting the request body fails.
                pool.vasTaskId = pool.allocate();
                // 场景：执行 Vas 配置请求。
                requestVasConfig(baseConfigReporter, pool, pool.vasTaskId);
            }
            if (startOnline) {
                pool.onlineTaskId = pool.allocate();
                // 场景：执行在线配置请求。
                requestOnlineConfig(gameConfigReporter, pool, pool.onlineTaskId);
            }
        } else {
            // Reaching here means neither channel was IDLE. If either is still LOADING, its round
            // will call fetchConfigs later and reach the callback just registered; if both are
            // LOADED, the rows are read straight away.
            int vasState = vasStatus.get();
            int onlineState = onlineStatus.get();
            // 场景：非等待状态下直接拉取当前配置并分发。
            if (vasState != STATE_LOADING && onlineState != STATE_LOADING) {
                fetchConfigs(this.mcc, baseConfigReporter);
            }
        }
    }

    private void fetchConfigs(String mcc, BaseConfigReporter reporter) {
        // With no waiting callback there is nothing to deliver, so the database is not read.
        if (callbacks.size() == 0) {
            return;
        }
        queryConfigs(mcc, new PayOptionsCallback() {
            @Override
            public void response(List<PayOption> options) {
                // toProductConfigs also caches each option, so getCachedPrice sees the prices that
                // were delivered.
                List<ProductConfig> productConfigs = toProductConfigs(options);
                notifyCallbacks(productConfigs);
            }
        }, reporter);
    }

    /**
     * Rows are looked up by ExecutorHolder's key. mcc is only used for the base-tier lookup and as
     * the product's mcc.
     */
    public static void queryConfigs(String mcc, PayOptionsCallback callback, BaseConfigReporter reporter) {
        // The rows are read synchronously on the calling thread. The callback may run on that
        // thread, or later on another thread when prices need conversion.
        String gameAppKey = ExecutorHolder.getInstance().appKey;
        List<GameConfigTable> listData = DbHelper.gameConfigDao().getGameConfig(gameAppKey);
        buildChannelList(mcc, listData, callback, reporter);
    }

    public static void buildChannelList(String mcc, List<GameConfigTable> listData, PayOptionsCallback callback, BaseConfigReporter reporter) {
        SupportPayTypes payTypes = getPayTypes(ExecutorHolder.getInstance().appKey);
        // With both channels off, no price is looked up and the callback gets an empty list.
        if (payTypes.supportVas == 0 && payTypes.supportOnline == 0) {
            if (callback != null) {
                callback.response(Collections.<PayOption>emptyList());
            }
            return;
        }
        resolveChannels(mcc, payTypes, listData, new ConfigResultCallback() {
            @Override
            public void onConfigsLoaded(List<GameConfigTable> configTables, Map<String, PriceInfo> priceMap) {
                if (callback == null) {
                    return;
                }
                // Rows keep their config order; a row is dropped when it is null, has no entry in
                // priceMap or has an empty amount. Example: three rows, one with no local amount
                // while online is off, give two options.
                int size = configTables == null ? 0 : configTables.size();
                // The immutable empty list is only returned when size is zero, so add is never
                // called on it.
                List<PayOption> list = Collections.emptyList();
                if (size > 0) {
                    list = new ArrayList<>(size);
                    for (GameConfigTable data : configTables) {
                        if (data == null) {
                            continue;
                        }
                        PriceInfo priceInfo = priceMap.get(data.productId);
                        if (priceInfo == null || TextUtils.isEmpty(PriceInfo.getAmount(priceInfo))) {
                            continue;
                        }
                        ExtendedProductConfig productConfig
                                = new ExtendedProductConfig(data.productId, data.productName, data.level, mcc, PriceInfo.getAmount(priceInfo));
                        // Pay types come from the price entry: a local price carries a copy of the
                        // app's flags, and a converted one carries Vas 0 and online 1.
                        PayOption payOption = new PayOption(PriceInfo.getPayTypes(priceInfo), productConfig);
                        list.add(payOption);
                    }
                }
                callback.response(list);
            }
        }, reporter);
    }

    /**
     * 根据渠道开关与配置列表解析本地/在线金额，输出统一的商品列表。
     *
     * @param mcc         用于匹配本地基础档位金额的标识
     * @param payTypes    渠道开关
     * @param listData    拉取到的配置列表
     * @param callback 处理结果回调
     */
    public static void resolveChannels(String mcc, SupportPayTypes payTypes, List<GameConfigTable> listData, final ConfigResultCallback callback, BaseConfigReporter reporter) {
        // A null or empty list is passed through unchanged, together with an empty map.
        int dataSize = listData == null ? 0 : listData.size();
        if (dataSize <= 0) {
            if (callback != null) {
                callback.onConfigsLoaded(listData, new ArrayMap<String, PriceInfo>(0));
            }
            return;
        }
        final ArrayMap<String, PriceInfo> priceMap = new ArrayMap<>(dataSize);
        List<GameConfigTable> waitingList = null;
        // When Vas is on, each row tries a local amount first. If none is found, the row is queued
        // for conversion only when online is on; otherwise it gets no price and buildChannelList
        // drops it. Example: Vas 1, online 0 and level "0" leave the row unpriced.
        for (GameConfigTable data : listData) {
            String amount = null;
            // 优先使用本地金额（Vas 渠道）
            if (payTypes.supportVas == 1) {
                amount = resolveLocalAmount(mcc, reporter, data);
            }
            if (TextUtils.isEmpty(amount)) {
                if (payTypes.supportOnline == 1) {
                    if (waitingList == null) {
                        waitingList = new ArrayList<>();
                    }
                    waitingList.add(data);
                }
            } else {
                // Each product gets a fresh copy of the flags, so no two products share one flags
                // object.
                SupportPayTypes localPayTypes = new SupportPayTypes();
                localPayTypes.supportOnline = payTypes.supportOnline;
                localPayTypes.supportVas = payTypes.supportVas;
                priceMap.put(data.productId, new PriceInfo(amount, localPayTypes));
            }
        }
        // 场景：需要拉取在线金额并转换货币。
        if (waitingList != null && waitingList.size() > 0) {
            // The callback reports the whole listData, not the waiting list, with converted prices
            // added to the local ones. Entries with an empty product id are ignored.
            runWithRetry(waitingList, new ConfigResultCallback() {
                @Override
                public void onConfigsLoaded(List<GameConfigTable> configTables, Map<String, PriceInfo> convertedPrices) {
                    int size = convertedPrices == null ? 0 : convertedPrices.size();
                    if (size > 0) {
                        for (Map.Entry<String, PriceInfo> entry : convertedPrices.entrySet()) {
                            String productId = entry.getKey();
                            if (!TextUtils.isEmpty(productId)) {
                                priceMap.put(productId, entry.getValue());
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onConfigsLoaded(listData, priceMap);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onConfigsLoaded(listData, priceMap);
            }
        }
    }

    /**
     * Unlike toProductConfigs, this keeps the first option cached for an id; an option with an
     * empty id is not cached.
     */
    private void putCache(PayOption payOption) {
        if (payOption == null) {
            return;
        }
        String productId = payOption.productConfig.id;
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        synchronized (productCache) {
            productCache.putIfAbsent(productId, payOption);
        }
    }

    private PayOption getFromCache(String productId) {
        synchronized (productCache) {
            return productCache.get(productId);
        }
    }

    /**
     * The mcc held by the extended config is not carried into the public product config.
     */
    public static ProductConfig toProductConfig(ExtendedProductConfig value) {
        if (value == null) {
            return null;
        }
        return new ProductConfig(value.id, value.name, value.level, value.amount);
    }

    /**
     * 将 USD 金额转换为本地货币。
     *
     * @param dataList    原始配置
     * @param callback 处理结果回调
     */
    public static void convertCurrency(List<GameConfigTable> dataList, final ConfigResultCallback callback) {
        int size = dataList == null ? 0 : dataList.size();
        if (size <= 0) {
            if (callback != null) {
                callback.onConfigsLoaded(dataList, new ArrayMap<String, PriceInfo>(0));
            }
            return;
        }
        List<ConvertPriceInfo> list = new ArrayList<>(size);
        for (GameConfigTable data : dataList) {
            // Only rows with a non-empty, parseable, non-negative onlineAmount are sent for
            // conversion.
            if (data == null || TextUtils.isEmpty(data.onlineAmount)) {
                continue;
            }
            ConvertPriceInfo item = new ConvertPriceInfo();
            item.productId = data.productId;
            double usdPrice;
            // An unparseable amount such as "abc" becomes -1, so the check below skips it along
            // with negative amounts; "1.99" gives 1.99.
            try {
                usdPrice = Double.parseDouble(data.onlineAmount);
            } catch (Exception ignored) {
                usdPrice = -1d;
            }
            if (usdPrice < 0) {
                continue;
            }
            item.usdPrice = usdPrice;
            list.add(item);
        }
        // When no row is convertible, the callback runs synchronously on this thread with an empty
        // map.
        if (list.isEmpty()) {
            if (callback != null) {
                callback.onConfigsLoaded(dataList, new ArrayMap<String, PriceInfo>(0));
            }
            return;
        }

        final ArrayMap<String, PriceInfo> finalResult = new ArrayMap<>(list.size());
        PaySDKManager.getsInstance().convertUsdToLocal(ExecutorHolder.getInstance().application, list, new CurrencyConvertCallBack() {
            @Override
            public void convertResult(List<CurrencyConvertResultEntity> list) {
                int size = list == null ? 0 : list.size();
                if (size > 0) {
                    for (CurrencyConvertResultEntity result : list) {
                        double toPrice = result.toPrice;
                        // A negative converted price is left out, so that product gets no price
                        // and is dropped later.
                        if (toPrice < 0) {
                            continue;
                        }
                        SupportPayTypes payTypes = new SupportPayTypes();
                        payTypes.supportVas = 0;
                        payTypes.supportOnline = 1;
                        // The amount is Double's string form, so 2.5 becomes "2.5" and 3 becomes
                        // "3.0"; every converted price is marked as online only.
                        finalResult.put(result.productId, new PriceInfo(toPrice + "", payTypes));
                    }
                }
                // The result map goes through the executor rather than being delivered on the
                // conversion callback's thread.
                postResult(finalResult, dataList, callback);
            }
        });
    }

    public static void runWithRetry(final List<GameConfigTable> dataList, final ConfigResultCallback callback) {
        // Conversion waits on PayManager.whenReady. On onError the callback gets an empty map, so
        // every queued product stays unpriced.
        PayManager.whenReady(new TaskCallback() {
            @Override
            public void onSuccess() {
                // 场景：就绪后执行货币转换。
                convertCurrency(dataList, callback);
            }

            @Override
            public void onError(int code) {
                // 场景：失败时返回空结果。
                if (callback != null) {
                    callback.onConfigsLoaded(dataList, new ArrayMap<String, PriceInfo>(0));
                }
            }
        });
    }

    /**
     * 统一回调交给外部。
     */
    public static void postResult(final ArrayMap<String, PriceInfo> priceMap, final List<GameConfigTable> dataList, final ConfigResultCallback callback) {
        // A null callback posts nothing; otherwise the callback runs on the ExecutorHolder
        // executor.
        if (callback == null) {
            return;
        }
        // 通过 ExecutorHolder 的执行器返回结果。
        ExecutorHolder.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onConfigsLoaded(dataList, priceMap);
            }
        });
    }

    /**
     * Returns the base-tier amount for the row's level and mcc. It returns null when the level is
     * empty or "0" after trimming, when the mcc is blank, or when no table row exists. The
     * reporter hears of the read, and whether a row was found, only when the query actually runs.
     */
    public static String resolveLocalAmount(String mcc, BaseConfigReporter reporter, GameConfigTable data) {
        if (TextUtils.isEmpty(data.level) || "0".equals(data.level.trim())) {
            return null;
        }
        boolean effectiveMcc = false;
        // A blank mcc skips the database lookup entirely.
        if (mcc != null && mcc.trim().length() > 0) {
            effectiveMcc = true;
        }
        if (!effectiveMcc) {
            return null;
        }
        if (reporter != null) {
            reporter.reportBaseConfigRead(data.level, mcc);
        }
        // 按档位与 mcc 查询本地基础档位金额。
        BaseConfigTable table = DbHelper.baseConfigDao().getConfig(data.level, mcc);
        if (reporter != null) {
            reporter.reportBaseConfigReadResult(data.level, mcc, table != null);
        }
        return table == null ? null : table.amount;
    }

    /**
     * 主动分发事件，取出所有的回调将结果回调
     */
    private void notifyCallbacks(List<ProductConfig> list) {
        if (callbacks.size() == 0) {
            return;
        }
        // Only the callbacks copied here are removed, so each of them is notified exactly once and
        // one added meanwhile stays for the fetch its own caller starts.
        List<ConfigCallback> notified = new ArrayList<>(callbacks);
        callbacks.removeAll(notified);
        Iterator<ConfigCallback> iterator = notified.iterator();
        while (iterator.hasNext()) {
            ConfigCallback next = iterator.next();
            if (next != null) {
                next.response(list);
            }
        }
    }

    /**
     * Every non-null option overwrites the cached entry for its id, so a fresh fetch replaces
     * prices cached earlier from orders. Options with a null product config are left out of both
     * the cache and the result.
     */
    public List<ProductConfig> toProductConfigs(List<PayOption> options) {
        if (options == null || options.isEmpty()) {
            return Collections.emptyList();
        }
        List<ProductConfig> list = new ArrayList<>(options.size());
        synchronized (productCache) {
            for (PayOption option : options) {
                if (option == null || option.productConfig == null) {
                    continue;
                }
                productCache.put(option.productConfig.id, option);
                list.add(toProductConfig(option.productConfig));
            }
        }
        return list;
    }

    private void requestVasConfig(final BaseConfigReporter reporter, final SlotPool pool, final int taskId) {
        // A null request format releases the task at once, before any report or network call.
        GcmEncryptResult encryptResult = DataParse.requestFormat(null);
        if (encryptResult == null) {
            pool.markReleased(taskId);
            return;
        }
        if (reporter != null) {
            reporter.reportBaseConfigStart();
        }
        BaseConfigApi factoryApi = RetrofitHelper.create(BaseConfigApi.class);
        factoryApi.getBaseConfig(encryptResult.requestFormat)
                .enqueue(new EncryptCB<List<BaseConfigBean>>(encryptResult.clearKey, encryptResult.clearIv) {
            @Override
            public void successful(boolean successful, int code, @Nullable List<BaseConfigBean> decryptData) {
                // saveBaseConfigs ignores a null or empty body, so the stored base tiers are kept.
                saveBaseConfigs(decryptData);
            }

            @Override
            public void end(int state, boolean successful) {
                // Success here is judged by state being STATE_SUCCESSFUL, not by the successful flag.
                if (state != STATE_SUCCESSFUL) {
                    pool.markReleased(taskId);
                } else {
                    pool.markUsed(taskId);
                }
                if (reporter != null) {
                    reporter.reportBaseConfigResult(successful);
                }
            }
        });
    }

    private void requestOnlineConfig(final GameConfigReporter reporter, final SlotPool pool, final int taskId) {
        String appKey = ExecutorHolder.getInstance().appKey;
        GameConfigRequest request = new GameConfigRequest(appKey);
        // The request body carries the current app key; a null format releases the task at once,
        // with no report.
        GcmEncryptResult encryptResult = DataParse.requestFormat(request);
        if (encryptResult == null) {
            pool.markReleased(taskId);
            return;
        }
        if (reporter != null) {
            reporter.reportGameConfigStart();
        }
        GameConfigApi factoryApi = RetrofitHelper.create(GameConfigApi.class);
        factoryApi.getGameConfig(encryptResult.requestFormat)
                .enqueue(new EncryptCB<List<GameConfigBean>>(encryptResult.clearKey, encryptResult.clearIv) {
            @Override
            public void successful(boolean successful, int code, @Nullable List<GameConfigBean> decryptData) {
                GameConfigDao onlineConfigDao = DbHelper.gameConfigDao();
                ChannelConfigManager.saveGameConfigs(onlineConfigDao, decryptData);
            }

            @Override
            public void end(int state, boolean successful) {
                // Here success is judged by the successful flag, not the state, and the reporter
                // receives the same flag.
                if (successful) {
                    pool.markUsed(taskId);
                } else {
                    pool.markReleased(taskId);
                }
                if (reporter != null) {
                    reporter.reportGameConfigResult(successful);
                }
            }
        });
    }

    /**
     * Replaces the whole base-tier table only when the list has entries; a null or empty list
     * keeps the old rows.
     */
    public static void saveBaseConfigs(List<BaseConfigBean> list) {
        int size = list == null ? 0 : list.size();
        if (size > 0) {
            DbHelper.baseConfigDao().clearAndInsertWithoutNull(BaseConfigBean.toConfigTableList(list));
        }
    }

    public static void saveGameConfigs(GameConfigDao table, List<GameConfigBean> list) {
        int size = list == null ? 0 : list.size();
        if (size > 0) {
            for (GameConfigBean data : list) {
                // Each entry first stores its app's flags and appeal info, then replaces only that
                // app's rows.
                saveGameStatus(data);
                table.clearAndInsertWithoutNull(data.game_app_key, GameConfigBean.toConfigTableList(data));
            }
        }
    }

    @NonNull
    public static SupportPayTypes getPayTypes(String gameAppKey) {
        // A missing, empty or unparseable value gives a new default SupportPayTypes, so callers
        // never receive null.
        String payChannelsKey = payChannelsKey(gameAppKey);
        String payChannels = EncryptedSpUtil.getSecuritySp().getString(payChannelsKey, null);
        if (TextUtils.isEmpty(payChannels)) {
            return new SupportPayTypes();
        }
        Gson gson = new Gson();
        SupportPayTypes types = null;
        try {
            types = gson.fromJson(payChannels, SupportPayTypes.class);
        } catch (Exception e) {
            // 场景：解析失败时按默认配置兜底。
        }
        if (types == null) {
            types = new SupportPayTypes();
        }
        return types;
    }

    @NonNull
    public static RepresentationInfo getRepresentationInfo(String gameAppKey) {
        // Uses the same fallback as getPayTypes: missing or unparseable JSON yields a new default
        // instance.
        String representationKey = representationKey(gameAppKey);
        String json = EncryptedSpUtil.getSecuritySp().getString(representationKey, null);
        // 场景：未缓存时直接返回默认实例。
        if (TextUtils.isEmpty(json)) {
            return new RepresentationInfo();
        }
        Gson gson = new Gson();
        RepresentationInfo info = null;
        try {
            info = gson.fromJson(json, RepresentationInfo.class);
        } catch (Exception e) {
            // 场景：解析失败时按默认配置兜底。
        }
        if (info == null) {
            info = new RepresentationInfo();
        }
        return info;
    }

    @SuppressLint("ApplySharedPref")
    public static void saveGameStatus(GameConfigBean data) {
        if (data == null) {
            return;
        }
        SupportPayTypes payTypes = new SupportPayTypes();
        // Only status 1 enables a channel; any other value, such as 2 or 0, stores 0.
        payTypes.supportOnline = data.online_pay_status == 1 ? 1 : 0;
        payTypes.supportVas = data.aries_pay_status == 1 ? 1 : 0;
        RepresentationInfo info = new RepresentationInfo(data.appeal_status, data.appeal_url);
        Gson gson = new Gson();
        String payChannels = gson.toJson(payTypes);
        String representation = gson.toJson(info);
        String payChannelsKey = payChannelsKey(data.game_app_key);
        String representationKey = representationKey(data.game_app_key);
        // commit writes synchronously, so both values are stored before saveGameConfigs goes on to
        // replace the rows.
        EncryptedSpUtil.getSecuritySp().edit()
                .putString(payChannelsKey, payChannels)
                .putString(representationKey, representation)
                .commit();
    }

    /**
     * A null app key gives the suffix "null", as with any Java string concatenation;
     * payChannelsKey behaves the same.
     */
    public static String representationKey(String gameAppKey) {
        return "representation_info_" + gameAppKey;
    }

    public static String payChannelsKey(String gameAppKey) {
        return "support_pay_channels_" + gameAppKey;
    }

    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is first initialized; every static entry point uses this
         * one instance.
         */
        public static final ChannelConfigManager INSTANCE = new ChannelConfigManager();

        public static ChannelConfigManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 组合金额与支付渠道信息。
     */
    public static class PriceInfo {
        /**
         * Immutable pair of a price string and the channels it may be paid through.
         */
        public final String amount;
        public final SupportPayTypes payTypes;

        public PriceInfo(String amount, SupportPayTypes payTypes) {
            this.amount = amount;
            this.payTypes = payTypes;
        }

        public static String getAmount(PriceInfo info) {
            return info.amount;
        }

        public static SupportPayTypes getPayTypes(PriceInfo info) {
            return info.payTypes;
        }

        @NonNull
        @Override
        public String toString() {
            // payTypes must be non-null here, since its fields are read directly.
            return "{" +
                    "amount='" + amount + '\'' +
                    ", supportVas=" + payTypes.supportVas +
                    ", supportOnline=" + payTypes.supportOnline +
                    '}';
        }
    }

    /**
     * 按并行请求数初始化的任务池，记录 Vas 与在线请求的任务编号。
     */
    public static class PendingCounter extends SlotPool {

        /**
         * Task ids from allocate, set only for the channels started in this round; a null id means
         * that channel's status is not touched when the pool reports.
         */
        public Integer vasTaskId;
        public Integer onlineTaskId;

        public PendingCounter(boolean vas, boolean online) {
            super(countTasks(vas, online));
        }

        /**
         * Counts the requested tasks: both flags give 2, one gives 1, and none gives 0.
         */
        public static int countTasks(boolean vas, boolean online) {
            int count = 0;
            if (vas) {
                count++;
            }
            if (online) {
                count++;
            }
            return count;
        }
    }

    /**
     * Receives the list that was passed in, together with a map from product id to price; rows
     * missing from the map have no usable price.
     */
    public interface ConfigResultCallback {

        void onConfigsLoaded(List<GameConfigTable> dataList, Map<String, PriceInfo> map);
    }
}
