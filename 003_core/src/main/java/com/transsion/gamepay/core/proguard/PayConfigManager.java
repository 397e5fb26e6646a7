/*
 * Loads and caches the purchasable products for the current app key and answers queued
 * ConfigCallbacks with them. fetchConfig queues the caller, then starts at most one base-config
 * and one game-config network request, each guarded by an IDLE/RUNNING/DONE flag; a PayStatusTask
 * collects their outcomes and, once neither flag is running, calls loadProducts. Products are
 * built from the stored game-config rows: each gets a VAS price from the stored base config for
 * its level and country or, failing that and only if online pay is enabled, a local price
 * converted from its USD online amount. The priced products go into productCache and are sent to
 * every queued callback, and addPayProduct also adds products taken from order records. Per-app
 * pay-type flags and appeal info are kept as JSON in encrypted shared preferences, written from
 * each game-config response.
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
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.httprequest.RetrofitHelper;
import com.transsion.gamecore.util.DataParse;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamepay.core.ConfigCallback;
import com.transsion.gamepay.core.PayRuntime;
import com.transsion.gamepay.core.bean.ProductConfig;
import com.transsion.gamepay.core.bean.RepresentationInfo;
import com.transsion.gamepay.core.bean.SupportPayTypes;
import com.transsion.gamepay.core.core.AriesPayManager;
import com.transsion.gamepay.core.core.CompletionCallback;
import com.transsion.gamepay.core.jsonbean.AppKeyRequest;
import com.transsion.gamepay.core.jsonbean.BaseConfigBean;
import com.transsion.gamepay.core.jsonbean.GameConfigBean;
import com.transsion.gamepay.core.jsonbean.OrderRecord;
import com.transsion.pay.paysdk.manager.PaySDKManager;
import com.transsion.pay.paysdk.manager.entity.ConvertPriceInfo;
import com.transsion.pay.paysdk.manager.entity.CurrencyConvertResultEntity;
import com.transsion.pay.paysdk.manager.inter.CurrencyConvertCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PayConfigManager {


    private static final String TAG = "k";
    private static final boolean DEBUG = false;

    /**
     * Lifecycle of the game-config request (vasStatus) and of the base-config request
     * (onlineStatus): IDLE moves to RUNNING only by compareAndSet in fetchConfig, then to DONE on
     * success or back to IDLE on failure; nothing here leaves DONE, so a request that succeeded is
     * not sent again by this instance.
     */
    private final AtomicInteger vasStatus = new AtomicInteger(STATE_IDLE);
    private final AtomicInteger onlineStatus = new AtomicInteger(STATE_IDLE);

    /**
     * Last non-empty country code passed together with a callback; loadProducts reads it after the
     * requests finish, so a later caller's code replaces an earlier one.
     */
    private volatile String countryCode;

    /**
     * Receives the full stored row list and a map from product id to the price and pay types found
     * for it; a row missing from the map has no price.
     */
    public interface ProductLoadCallback {
        void onResult(List<GameConfigTable> tables, Map<String, ChannelAmount> map);
    }

    /**
     * Each callback is removed as it is notified, so a caller gets one answer per request.
     * Iteration uses a snapshot, so one added during notifyCallbacks waits for the next pass.
     */
    private final CopyOnWriteArrayList<ConfigCallback> callbacks = new CopyOnWriteArrayList<>();


    /**
     * Product id to holder, filled by storeProducts (which overwrites) and by cacheProduct (which
     * keeps the first entry); every access synchronizes on the map itself.
     */
    private final SimpleArrayMap<String, PayTypesHolder> productCache = new SimpleArrayMap<>();

    /**
     * Tracks the requests started by one fetchConfig call; the pool is sized to how many were
     * started, and an id stays null for a request not started, so onGroupsReady only changes the
     * flags this task owns.
     */
    private static class PayStatusTask extends SlotPool {

        protected Integer onlineRequestId;
        protected Integer vasRequestId;

        public PayStatusTask(boolean onlineRequest, boolean vasRequest) {
            super(countTrue(onlineRequest, vasRequest));
        }

        private static int countTrue(boolean a, boolean b) {
            int result = 0;
            if (a) result++;
            if (b) result++;
            return result;
        }
    }

    /**
     * Class-holder idiom: the single instance is built when a static entry point first touches
     * InstanceHolder.
     */
    private static class InstanceHolder {
        private static final PayConfigManager instance = new PayConfigManager();
    }

    /**
     * The same reporter serves as both the base-config and the game-config reporter.
     */
    public static void requestConfig(String countryCode, ConfigCallback configCallback, ConfigReporter reporter) {
        InstanceHolder.instance.fetchConfig(countryCode, configCallback, reporter, reporter);
    }

    @Nullable
    public static PayTypesHolder getCachedProduct(String productId) {
        return InstanceHolder.instance.findCachedProduct(productId);
    }

    /**
     * Caches the product of a placed order only when the order's pay type is enabled for this app;
     * a null order, a null or unknown pay type, or a disabled type adds nothing.
     */
    public static void addPayProduct(OrderRecord orderRecord) {
        if (orderRecord == null) {
            return;
        }
        Integer payType = orderRecord.paymentType;
        if (payType == null) {
            return;
        }
        String appKey = GameCoreInitializer.get().appKey;
        // Flags are read from preferences on each call, so they follow the last stored game-config
        // response.
        SupportPayTypes supportTypes = getSupportPayTypes(appKey);
        boolean support = false;
        // 2: VAS, 1: online
        if (payType == OrderRecord.PAY_TYPE_MSG) {
            support = supportTypes.supportVas == 1;
        } else if (payType == OrderRecord.PAY_TYPE_ONLINE) {
            support = supportTypes.supportOnline == 1;
        }
        if (!support) {
            return;
        }
        // Here the country slot comes from the order's paymentMcc and the amount from its
        // paymentAmount, not from stored config.
        ExtendedProductConfig channel = new ExtendedProductConfig(orderRecord.productId,
                orderRecord.cpProductId, orderRecord.productName,
                orderRecord.productDesc, orderRecord.paymentLevel, orderRecord.paymentMcc,
                orderRecord.paymentAmount);
        PayTypesHolder holder = new PayTypesHolder(supportTypes, channel);
        InstanceHolder.instance.cacheProduct(holder);
    }

    private PayConfigManager() {
    }

    /**
     * Queues the callback, then either starts the requests that need starting or, when none needs
     * starting and none is running, answers from stored data at once. Example: the first call
     * finds both flags IDLE and starts both requests; if the base-config request succeeds and the
     * game-config one fails, onlineStatus ends DONE and vasStatus IDLE, so the next call starts
     * only the game-config request. A call made while a request is RUNNING just returns, and its
     * callback is answered when that request's task loads products.
     */
    private void fetchConfig(String countryCode, ConfigCallback configCallback,
                             BaseConfigReporter baseConfigReporter,
                             GameConfigReporter gameConfigReporter) {
        if (configCallback != null) {
            // An empty code keeps the previously stored one.
            if (!TextUtils.isEmpty(countryCode)) {
                this.countryCode = countryCode;
            }
            callbacks.add(configCallback);
        }

        // No PayTypesCallback is passed, so buildProducts drops this pass's result; the pass still
        // reads the stored rows, reports base-config reads and may start a currency conversion
        // whose result is dropped as well.
        loadConfigs(countryCode, null, baseConfigReporter);

        // compareAndSet lets only one caller start each request; it fails when the flag is RUNNING
        // or DONE.
        boolean vasRequest = vasStatus.compareAndSet(STATE_IDLE, STATE_RUNNING);
        boolean onlineRequest = onlineStatus.compareAndSet(STATE_IDLE, STATE_RUNNING);

        int requestCount = 0;
        if (vasRequest) {
            requestCount++;
        }
        if (onlineRequest) {
            requestCount++;
        }
        // Nothing was started here: either a request is still running under another task, or both
        // have already succeeded.
        if (requestCount == 0) {
            int vasStatus = this.vasStatus.get();
            int onlineStatus = this.onlineStatus.get();
            //已经有异步请求在进行
            if (vasStatus == STATE_RUNNING || onlineStatus == STATE_RUNNING) {
                return;
            }
            // Uses the stored country rather than the argument, which may have been empty.
            loadProducts(this.countryCode, baseConfigReporter);
            return;
        }


        PayStatusTask task = new PayStatusTask(onlineRequest, vasRequest) {
            @Override
            public void onGroupsReady(
                    @NonNull ArraySet<Integer> successSet
                    , @NonNull ArraySet<Integer> failSet) {
                // A failed request returns its flag to IDLE so a later fetchConfig retries it; a
                // successful one stays DONE.
                if (onlineRequestId != null) {
                    if (successSet.contains(onlineRequestId)) {
                        onlineStatus.set(STATE_DONE);
                    } else {
                        onlineStatus.set(STATE_IDLE);
                    }
                }
                if (vasRequestId != null) {
                    if (successSet.contains(vasRequestId)) {
                        vasStatus.set(STATE_DONE);
                    } else {
                        vasStatus.set(STATE_IDLE);
                    }
                }

                //读取到数据库数据
                if (vasStatus.get() == STATE_RUNNING || onlineStatus.get() == STATE_RUNNING) {
                    return;
                }
                loadProducts(PayConfigManager.this.countryCode, baseConfigReporter);
            }
        };

        if (onlineRequest) {
            // Each request takes its own slot id before it is sent, so its completion marks
            // exactly that slot.
            int onlineId = task.acquire();
            task.onlineRequestId = onlineId;
            requestBaseConfig(baseConfigReporter, task, onlineId);
        }
        if (vasRequest) {
            int vasId = task.acquire();
            task.vasRequestId = vasId;
            requestGameConfig(gameConfigReporter, task, vasId);
        }
    }

    /**
     * Does nothing when no callback is waiting; otherwise the built holders are stored in
     * productCache and the resulting list goes to every queued callback.
     */
    private void loadProducts(String countryCode, BaseConfigReporter baseConfigReporter) {
        if (this.callbacks.size() == 0) {
            return;
        }

        PayTypesCallback payTypesCallback = new PayTypesCallback() {
            @Override
            public void response(List<PayTypesHolder> list) {

                // Runs before notifyCallbacks, so getCachedProduct already sees these products
                // when the callbacks are answered.
                List<ProductConfig> productConfigList = storeProducts(list);

                // pay 无条件输出该日志
                GameSDKUtils.LOG.i("Pay config final result, " + productConfigList.toString());

                notifyCallbacks(productConfigList);
            }
        };

        loadConfigs(countryCode, payTypesCallback, baseConfigReporter);
    }

    /**
     * Sends the encrypted base-config request; the slot is marked failed at once, with no reporter
     * event, when the request body cannot be built, and otherwise when the call ends.
     */
    private void requestBaseConfig(final BaseConfigReporter baseConfigReporter, final SlotPool slotPool, final int requestId) {
        GcmEncryptResult gcmEncryptResult = DataParse.requestFormat(null);
        if (gcmEncryptResult == null) {
            slotPool.markFailed(requestId);
            return;
        }

        if (baseConfigReporter != null) {
            baseConfigReporter.reportBaseConfigRequest();
        }
        GearConfApi api = RetrofitHelper.create(GearConfApi.class);
        api.fetchGearConfig(gcmEncryptResult.requestFormat)
                .enqueue(new EncryptCB<List<BaseConfigBean>>(gcmEncryptResult.clearKey, gcmEncryptResult.clearIv) {
            @Override
            public void successful(boolean fromCache, int code, @Nullable List<BaseConfigBean> body) {
                saveBaseConfig(body);
            }

            public void end(int code, boolean isSuccess) {
                // The slot counts as successful only for code 1, while the reporter receives
                // isSuccess.
                if (code != 1) {
                    slotPool.markFailed(requestId);
                } else {
                    slotPool.markSuccess(requestId);
                }

                if (baseConfigReporter != null) {
                    baseConfigReporter.reportBaseConfigResult(isSuccess);
                }
            }
        });
    }

    /**
     * A null or empty response keeps the previously stored rows.
     */
    private static void saveBaseConfig(List<BaseConfigBean> list) {
        int size = list == null ? 0 : list.size();
        if (size > 0) {
            DbHelper.baseConfigDao().clearAndInsertWithoutNull(BaseConfigBean.toConfigTableList(list));
        }
    }

    /**
     * Same flow as requestBaseConfig for the current app key's game config, except that the slot
     * follows isSuccess.
     */
    private void requestGameConfig(final GameConfigReporter gameConfigReporter, final SlotPool slotPool, final int requestId) {
        String appKey = GameCoreInitializer.get().appKey;


        GcmEncryptResult gcmEncryptResult = DataParse.requestFormat(new AppKeyRequest(appKey));
        if (gcmEncryptResult == null) {
            slotPool.markFailed(requestId);
            return;
        }

        if (gameConfigReporter != null) {
            gameConfigReporter.reportGameConfigRequest();
        }


        ProductGearApi api = RetrofitHelper.create(ProductGearApi.class);
        api.fetchProductGear(gcmEncryptResult.requestFormat)
                .enqueue(new EncryptCB<List<GameConfigBean>>(gcmEncryptResult.clearKey, gcmEncryptResult.clearIv) {
            @Override
            public void successful(boolean fromCache, int code, @Nullable List<GameConfigBean> body) {
                saveGameConfig(DbHelper.gameConfigDao(), body);
            }

            public void end(int code, boolean isSuccess) {
                if (isSuccess) {
                    slotPool.markSuccess(requestId);
                } else {
                    slotPool.markFailed(requestId);
                }
                if (gameConfigReporter != null) {
                    gameConfigReporter.reportGameConfigResult(isSuccess);
                }
            }
        });
    }

    /**
     * For each app entry in the response, first writes its pay-type flags and appeal info to
     * encrypted preferences, then replaces its stored rows under that entry's own app key; a null
     * or empty list changes nothing.
     */
    public static void saveGameConfig(GameConfigDao gameConfigDao, List<GameConfigBean> list) {
        int size = list == null ? 0 : list.size();
        if (size > 0) {
            for (GameConfigBean bean : list) {
                saveConfigStatus(bean);
                gameConfigDao.clearAndInsertWithoutNull(bean.game_app_key, GameConfigBean.toConfigTableList(bean));
            }
        }
    }

    /**
     * Reads the current app key's stored rows only; no network work happens here.
     */
    private static void loadConfigs(String countryCode, PayTypesCallback payTypesCallback, BaseConfigReporter baseConfigReporter) {
        String appKey = GameCoreInitializer.get().appKey;
        List<GameConfigTable> list = DbHelper.gameConfigDao().getGameConfig(appKey);
        buildProducts(countryCode, list, payTypesCallback, baseConfigReporter);
    }

    /**
     * Turns stored rows into priced holders. When both pay types are disabled, the callback gets
     * an empty list at once and no prices are looked up; otherwise resolvePrices supplies prices
     * and rows without a non-empty price are dropped. The given countryCode fills each product's
     * country slot whichever pay type priced it.
     */
    private static void buildProducts(final String countryCode, List<GameConfigTable> list, final PayTypesCallback callback, final BaseConfigReporter baseConfigReporter) {
        String appKey = GameCoreInitializer.get().appKey;
        final SupportPayTypes supportTypes = getSupportPayTypes(appKey);
        if (supportTypes.supportVas == 0 && supportTypes.supportOnline == 0) {
            if (callback != null) {
                callback.response(Collections.emptyList());
            }
            return;
        }

        ProductLoadCallback loadCallback = new ProductLoadCallback() {

            @Override
            public void onResult(List<GameConfigTable> list, Map<String, ChannelAmount> amountMap) {
                if (callback == null) {
                    return;
                }
                final int resultSize = list == null ? 0 : list.size();

                // Stays the immutable empty list when there are no rows, which storeProducts turns
                // into an empty result.
                List<PayTypesHolder> holders = Collections.emptyList();
                if (resultSize > 0) {
                    holders = new ArrayList<>(resultSize);
                    for (GameConfigTable item : list) {
                        if (item == null) {
                            continue;
                        }
                        // A row absent from the map got neither a VAS price nor a converted online
                        // price.
                        ChannelAmount channelAmount = amountMap.get(item.productId);
                        if (channelAmount == null) {
                            continue;
                        }
                        if (TextUtils.isEmpty(channelAmount.amount)) {
                            continue;
                        }
                        ExtendedProductConfig channel = new ExtendedProductConfig(item.productId
                                , item.cpProductId, item.productName, item.productDesc
                                , item.level, countryCode, channelAmount.amount);
                        PayTypesHolder holder = new PayTypesHolder(channelAmount.supportTypes, channel);
                        holders.add(holder);
                    }
                }
                callback.response(holders);

            }
        };
        //本地找价格
        resolvePrices(countryCode, supportTypes, list, loadCallback, baseConfigReporter);
    }

    /**
     * Prices each row, preferring VAS: a row with a stored base-config amount for its level and
     * country gets that amount, and a row without one goes to currency conversion only when online
     * pay is enabled, otherwise it stays unpriced. Example: with both types enabled, a row at
     * level "3" with a matching base-config row is priced at once, while a row at level "0" joins
     * the online list. With nothing to convert the result is delivered on the calling thread.
     */
    private static void resolvePrices(final String countryCode
            , final SupportPayTypes supportTypes
            , final List<GameConfigTable> list
            , final ProductLoadCallback loadCallback
            , final BaseConfigReporter baseConfigReporter) {
        int size = list == null ? 0 : list.size();
        if (size <= 0) {
            if (loadCallback != null) {
                loadCallback.onResult(list, new ArrayMap<String, ChannelAmount>(0));
            }
            return;
        }
        final ArrayMap<String, ChannelAmount> map = new ArrayMap<>(size);
        List<GameConfigTable> onlineList = null;
        for (GameConfigTable item : list) {
            String amount = null;
            if (supportTypes.supportVas == 1) {
                amount = getLevelAmount(countryCode, baseConfigReporter, item);
            }
            if (TextUtils.isEmpty(amount)) {
                if (supportTypes.supportOnline == 1) {
                    if (onlineList == null) {
                        onlineList = new ArrayList<>();
                    }
                    onlineList.add(item);
                }
            } else {
                // A fresh copy of the app's flags for each row, so no two amounts share one
                // mutable flags object.
                SupportPayTypes payTypes = new SupportPayTypes();
                payTypes.supportOnline = supportTypes.supportOnline;
                payTypes.supportVas = supportTypes.supportVas;
                ChannelAmount itemValue = new ChannelAmount(amount, payTypes);
                map.put(item.productId, itemValue);
            }
        }

        if (onlineList != null && onlineList.size() > 0) {
            GameSDKUtils.LOG.i("need get mount online. " + onlineList.toString());

            ProductLoadCallback callback = new ProductLoadCallback() {
                @Override
                public void onResult(List<GameConfigTable> onlineTables, Map<String, ChannelAmount> amountMap) {
                    // Converted prices are merged into the VAS map, and the caller still gets the
                    // full original list rather than the online subset; a null or empty conversion
                    // result leaves only the VAS prices.
                    int onlineSize = amountMap == null ? 0 : amountMap.size();
                    if (onlineSize > 0) {
                        for (Map.Entry<String, ChannelAmount> item : amountMap.entrySet()) {
                            String productId = item.getKey();
                            if (TextUtils.isEmpty(productId)) {
                                continue;
                            }
                            map.put(productId, item.getValue());
                        }
                    }
                    if (loadCallback != null) {
                        loadCallback.onResult(list, map);
                    }
                }
            };
            runConvertAsync(onlineList, callback);
        } else {
            if (loadCallback != null) {
                loadCallback.onResult(list, map);
            }
        }
    }

    private void cacheProduct(PayTypesHolder holder) {
        if (holder == null) {
            return;
        }
        String productId = holder.channel.id;
        // A holder without a product id is not cached.
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        synchronized (productCache) {
            // putIfAbsent keeps an existing entry, so a product already stored from config is not
            // replaced by one built from an order.
            productCache.putIfAbsent(productId, holder);
        }
    }


    @Nullable
    private PayTypesHolder findCachedProduct(String productId) {
        synchronized (productCache) {
            return productCache.get(productId);
        }
    }

    /**
     * The country code given to the ExtendedProductConfig constructor is not carried into the
     * ProductConfig.
     */
    private static ProductConfig toProductConfig(ExtendedProductConfig channel) {
        if (channel == null) {
            return null;
        }
        return new ProductConfig(channel.id
                , channel.customizeId
                , channel.name
                , channel.desc
                , channel.level
                , channel.amount);
    }


    /**
     * Converts each row's onlineAmount, treated as a USD price, to a local price through
     * PaySDKManager. Null rows, empty amounts, unparsable text and negative values are skipped; if
     * nothing remains, the caller gets an empty map at once on this thread. Example: "0.99" is
     * sent as usdPrice 0.99, while "abc" keeps the -1 sentinel and is skipped.
     */
    private static void convertCurrency(final List<GameConfigTable> arrayList, final ProductLoadCallback loadCallback) {
        int size = arrayList == null ? 0 : arrayList.size();
        if (size <= 0) {
            if (loadCallback != null) {
                loadCallback.onResult(arrayList, new ArrayMap<String, ChannelAmount>(0));
            }
            return;
        }

        ArrayList<ConvertPriceInfo> convertList = new ArrayList<>(size);
        for (GameConfigTable bean : arrayList) {
            if (bean == null) {
                continue;
            }
            if (TextUtils.isEmpty(bean.onlineAmount)) {
                continue;
            }
            ConvertPriceInfo convert = new ConvertPriceInfo();
            convert.productId = bean.productId;
            // Only negatives are rejected, so a parsed 0 is still converted.
            double price = -1D;
            try {
                price = Double.parseDouble(bean.onlineAmount);
            } catch (Exception ignore) {

            }
            if (price < 0) {
                continue;
            }
            convert.usdPrice = price;
            convertList.add(convert);
        }
        if (convertList.isEmpty()) {
            if (loadCallback != null) {
                loadCallback.onResult(arrayList, new ArrayMap<String, ChannelAmount>(0));
            }
            return;
        }
        final ArrayMap<String, ChannelAmount> map = new ArrayMap<>(convertList.size());
        PaySDKManager.getsInstance().convertUsdToLocal(PayRuntime.getInstance().context, convertList, new CurrencyConvertCallBack() {
            @Override
            public void convertResult(List<CurrencyConvertResultEntity> list) {
                int convertSize = list == null ? 0 : list.size();
                if (convertSize > 0) {
                    for (CurrencyConvertResultEntity item : list) {
                        double price = item.toPrice;
                        if (price < 0) {
                            continue;
                        }
                        // Converted prices are marked online-only whatever the app's VAS flag is.
                        SupportPayTypes payTypes = new SupportPayTypes();
                        payTypes.supportVas = 0;
                        payTypes.supportOnline = 1;
                        // The price is stored in Double string form, so 5 becomes "5.0".
                        ChannelAmount itemValue = new ChannelAmount(price + "", payTypes);
                        map.put(item.productId, itemValue);
                    }
                }
                // The result is handed to the pay executor rather than answered on the conversion
                // callback's thread.
                dispatchResult(map, arrayList, loadCallback);
            }
        });
    }

    private static void runConvertAsync(final List<GameConfigTable> arrayList, final ProductLoadCallback loadCallback) {

        // Conversion waits until AriesPayManager is ready; if it finishes with a code instead, no
        // online prices are produced and the caller gets an empty map.
        AriesPayManager.runWhenReady(new CompletionCallback() {
            @Override
            public void onComplete() {
                convertCurrency(arrayList, loadCallback);
            }

            @Override
            public void onCompleteWithCode(int code) {
                if (loadCallback != null) {
                    loadCallback.onResult(arrayList, new ArrayMap<String, ChannelAmount>(0));
                }
            }
        });
    }

    private static void dispatchResult(final ArrayMap<String, ChannelAmount> map
            , final List<GameConfigTable> arrayList
            , final ProductLoadCallback loadCallback) {
        // A null callback means nothing is scheduled.
        if (loadCallback == null) {
            return;
        }
        PayRuntime.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                loadCallback.onResult(arrayList, map);
            }
        });
    }

    /**
     * Looks up the stored base-config amount for the row's level in the given country. A blank or
     * "0" level, or a blank country, returns null with no lookup and no report; otherwise the read
     * and whether a row was found are reported, and the row's amount is returned as stored, where
     * an empty value counts as no VAS price in resolvePrices.
     */
    @Nullable
    private static String getLevelAmount(String countryCode, BaseConfigReporter reporter, GameConfigTable item) {
        if (TextUtils.isEmpty(item.level) || "0".equals(item.level.trim())) {
            return null;
        }
        boolean validCountry = countryCode != null && countryCode.trim().length() > 0;
        if (!validCountry) {
            return null;
        }
        if (reporter != null) {
            reporter.reportBaseConfigRead(item.level, countryCode);
        }
        BaseConfigTable itemDb = DbHelper.baseConfigDao().getConfig(item.level, countryCode);
        if (reporter != null) {
            reporter.reportBaseConfigReadResult(item.level, countryCode, itemDb != null);
        }
        return itemDb == null ? null : itemDb.amount;
    }

    /**
     * Every callback queued when the loop starts receives the same list.
     */
    private void notifyCallbacks(List<ProductConfig> list) {
        if (this.callbacks.size() == 0) {
            return;
        }
        for (ConfigCallback item : this.callbacks) {
            this.callbacks.remove(item);
            if (item != null) {
                item.response(list);
            }
        }
    }


    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_DONE = 2;

    /**
     * Pairs a price string with the pay types that produced it: a copy of the app's flags for VAS
     * prices, online-only for converted ones.
     */
    private static class ChannelAmount {
        private final String amount;
        private final SupportPayTypes supportTypes;

        public ChannelAmount(String amount, SupportPayTypes supportTypes) {
            this.amount = amount;
            this.supportTypes = supportTypes;
        }

        @Override
        @NonNull
        public String toString() {
            return "{" +
                    "amount='" + amount + '\'' +
                    ", supportVas=" + supportTypes.supportVas +
                    ", supportOnline=" + supportTypes.supportOnline +
                    '}';
        }
    }

    /**
     * Writes each holder into productCache, overwriting any earlier entry for the same id, and
     * returns the matching ProductConfigs in input order; null holders and holders without a
     * channel are skipped, and a null or empty list returns an empty list without touching the
     * cache.
     */
    public List<ProductConfig> storeProducts(List<PayTypesHolder> list) {
        int size = list == null ? 0 : list.size();
        if (size <= 0) {
            return Collections.emptyList();
        }

        List<ProductConfig> productConfigList = new ArrayList<>(size);

        synchronized (productCache) {
            //更新products, 用于查询
            for (PayTypesHolder item : list) {
                if (item == null) {
                    continue;
                }
                ExtendedProductConfig ex = item.channel;
                if (ex == null) {
                    continue;
                }
                String productId = item.channel.id;
                productCache.put(productId, item);
                ProductConfig productConfig = toProductConfig(item.channel);
                productConfigList.add(productConfig);
            }
        }
        return productConfigList;
    }

    /**
     * Missing or unparsable JSON gives a default-constructed SupportPayTypes, so callers never get
     * null.
     */
    @NonNull
    private static SupportPayTypes getSupportPayTypes(String appKey) {
        String key = supportPayKey(appKey);
        String payTypesJson = EncryptedSpUtil.getSecuritySp().getString(key, null);
        if (TextUtils.isEmpty(payTypesJson)) {
            return new SupportPayTypes();
        }
        Gson gson = new Gson();
        SupportPayTypes supportPayTypes = null;
        try {
            supportPayTypes = gson.fromJson(payTypesJson, SupportPayTypes.class);
        } catch (Exception ignore) {
        }
        if (supportPayTypes == null) {
            supportPayTypes = new SupportPayTypes();
        }
        return supportPayTypes;
    }


    /**
     * Same read pattern for the appeal info written by saveConfigStatus; falls back to a
     * default-constructed RepresentationInfo.
     */
    @NonNull
    public static RepresentationInfo getRepresentationInfo(String appKey) {
        String key = representationKey(appKey);
        String infoJson = EncryptedSpUtil.getSecuritySp().getString(key, null);
        if (TextUtils.isEmpty(infoJson)) {
            return new RepresentationInfo();
        }
        Gson gson = new Gson();
        RepresentationInfo info = null;
        try {
            info = gson.fromJson(infoJson, RepresentationInfo.class);
        } catch (Exception ignore) {
        }
        if (info == null) {
            info = new RepresentationInfo();
        }
        return info;
    }

    @SuppressLint("ApplySharedPref")
    private static void saveConfigStatus(GameConfigBean bean) {
        if (bean == null) {
            return;
        }

        SupportPayTypes payTypes = new SupportPayTypes();
        payTypes.supportOnline = bean.online_pay_status == GameConfigBean.ENABLE ? 1 : 0;
        payTypes.supportVas = bean.aries_pay_status == GameConfigBean.ENABLE ? 1 : 0;
        RepresentationInfo info = new RepresentationInfo(bean.appeal_status, bean.appeal_url);

        Gson gson = new Gson();
        String payTypesJson = gson.toJson(payTypes);
        String infoJson = gson.toJson(info);

        String keyPayKey = supportPayKey(bean.game_app_key);
        String keyRepKey = representationKey(bean.game_app_key);

        EncryptedSpUtil.getSecuritySp().edit()
                .putString(keyPayKey, payTypesJson)
                .putString(keyRepKey, infoJson)
                .commit();
    }

    /**
     * Both keys are a fixed prefix plus the app key; a null app key becomes the text "null"
     * through string concatenation.
     */
    private static String representationKey(String appKey) {
        return "representation_info_" + appKey;
    }

    private static String supportPayKey(String appKey){
        return "support_pay_channels_" + appKey;
    }
}
