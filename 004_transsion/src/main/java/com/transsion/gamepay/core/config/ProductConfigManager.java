/*
 * Syncs product configuration from the server into the local database and runs reader tasks once
 * that sync settles. queryConfig and fetchProductConfigs both go through runOrQueue on the
 * singleton. The first caller that finds the state IDLE switches it to RUNNING and starts
 * syncGearConf. Its callback saves base configs and then chains syncProductGear. Callers that
 * arrive while the state is RUNNING only queue their task. The state becomes DONE, which nothing
 * resets, only when the product-gear call succeeds. Every failure path sets it back to IDLE so a
 * later call retries. Each of these end points drains the queue.
 */
package com.transsion.gamepay.core.config;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.gamepay.core.AdConfig;
import com.transsion.gamepay.core.ConfigCallback;
import com.transsion.gamepay.core.api.GearConfApi;
import com.transsion.gamepay.core.api.ProductGearApi;
import com.transsion.gamepay.core.bean.ProductConfig;
import com.transsion.gamepay.core.bean.GcmEncryptResult;
import com.transsion.gamepay.core.db.ConfigDatabase;
import com.transsion.gamepay.core.db.table.BaseConfigTable;
import com.transsion.gamepay.core.db.table.GameConfigTable;
import com.transsion.gamepay.core.httprequest.ServiceFactory;
import com.transsion.gamepay.core.jsonbean.ApiCallback;
import com.transsion.gamepay.core.jsonbean.BaseConfig;
import com.transsion.gamepay.core.jsonbean.GameConfig;
import com.transsion.gamepay.core.jsonbean.ProductGearRequest;
import com.transsion.gamepay.core.track.BaseConfigTracker;
import com.transsion.gamepay.core.track.ConfigTracker;
import com.transsion.gamepay.core.track.GameConfigTracker;
import com.transsion.gamepay.core.util.RequestSigner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProductConfigManager {

    private static final String TAG = "e";
    private static final boolean VERBOSE = false;

    // 状态常量
    private static final int STATE_IDLE = 0;
    /**
     * IDLE is also the default value of state, so a new instance starts a sync on its first call.
     * RUNNING blocks a second sync. DONE is final for the process.
     */
    private static final int STATE_RUNNING = 1;
    private static final int STATE_DONE = 2;

    /**
     * The holder creates the singleton the first time INSTANCE is read, and JVM class
     * initialization runs that creation once.
     */
    private static class InstanceHolder {
        private static final ProductConfigManager INSTANCE = new ProductConfigManager();
    }

    /**
     * Every transition writes this field inside synchronized(this) or
     * synchronized(ProductConfigManager.this), which is the same lock.
     */
    private volatile int state;
    /**
     * Tasks waiting for the sync to settle. Copy-on-write lets add run outside the lock while a
     * drain iterates an earlier snapshot.
     */
    private final CopyOnWriteArrayList<Runnable> pendingTasks = new CopyOnWriteArrayList<>();

    private ProductConfigManager() {
    }

    /**
     * 查询商品对应的档位配置；若配置尚未同步，则触发同步。
     *
     * <p>同步顺序:</p>
     * <pre>
     *     1. 加密: RequestSigner.sign(null)           → 获取加密请求 + 明文密钥
     *     2. gearConf: 获取档位配置列表 → 写入数据库
     *     3. productGear: 获取商品-档位映射列表 → 写入数据库
     * </pre>
     */
    public static @NonNull Pair<BaseConfigTable, GameConfigTable> queryConfig(String productId, String mncMcc, ConfigTracker tracker) {
        String gameAppKey = AdConfig.getGameInitializer().appKey;
        // This only starts a sync when the state is IDLE and does not wait for it. The lookups
        // below read what the database holds now, so an early call can return two nulls.
        InstanceHolder.INSTANCE.runOrQueue(null, tracker, tracker);
        GameConfigTable gameConfig = ConfigDatabase.gameConfigDao().findGameConfig(gameAppKey, productId);
        if (gameConfig != null) {
            // The base config is found by the game config's level and the operator code, so it can
            // be null even when the game config exists.
            return Pair.create(ConfigDatabase.baseConfigDao().findBaseConfig(gameConfig.level, mncMcc), gameConfig);
        }
        return Pair.create(null, null);
    }

    /**
     * 获取当前商品的选项
     */
    public static void fetchProductConfigs(String mncMcc, ConfigCallback callback, ConfigTracker tracker) {
        // With no callback nothing is queued, but the call still starts a sync when the state is
        // IDLE.
        Runnable runnable = null;
        if (callback != null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    String gameAppKey = AdConfig.getGameInitializer().appKey;
                    List<GameConfigTable> list = ConfigDatabase.gameConfigDao().findAll(gameAppKey);

                    ArrayList<ProductConfig> array = new ArrayList<>(list == null ? 0 : list.size());
                    // When mncMcc is null or blank, no amount is looked up, every product is
                    // dropped and the callback gets an empty list.
                    boolean hasMncMcc = mncMcc != null && mncMcc.trim().length() > 0;
                    if (list != null && list.size() > 0) {
                        for (GameConfigTable e : list) {
                            String amount = null;
                            if (hasMncMcc) {
                                BaseConfigTable baseConfig = ConfigDatabase.baseConfigDao().findBaseConfig(e.level, mncMcc);
                                amount = baseConfig == null ? null : baseConfig.amount;
                            }
                            // Only products with a non-blank amount are kept. For example, if
                            // three products exist and only one level has a base config with
                            // amount "1.99", the list holds just that one.
                            if (amount != null && amount.trim().length() > 0) {
                                array.add(new ProductConfig(e.productId, e.productName, e.level, amount));
                            }
                        }
                    }
                    // Runs on whichever thread drains the queue. That is the caller's thread when
                    // the state is already DONE, or otherwise the thread running the ApiCallback
                    // method that drains.
                    callback.response(array);
                }
            };
        }
        InstanceHolder.INSTANCE.runOrQueue(runnable, tracker, tracker);
    }

    /**
     * The task is added before the lock is taken, so a drain running at the same time may already
     * pick it up. The state decision is made under the lock, and both draining and syncing happen
     * outside it.
     */
    private void runOrQueue(Runnable afterTask,
                            BaseConfigTracker levelConfigTracker, GameConfigTracker gameConfigTracker) {
        if (afterTask != null) {
            pendingTasks.add(afterTask);
        }

        boolean shouldExecute;
        boolean drainEarly;

        synchronized (this) {
            int currentState = state;
            if (currentState == STATE_RUNNING) {
                // 正在执行中，放入队列后直接返回
                shouldExecute = false;
                drainEarly = false;
            } else if (currentState == STATE_DONE) {
                // 执行完成，直接顺序执行所有排队的任务
                shouldExecute = false;
                drainEarly = true;
            } else {
                // 第一次执行，正常流程
                state = STATE_RUNNING;
                // Claiming RUNNING under the lock makes concurrent callers queue their task
                // instead of starting a second sync.
                shouldExecute = true;
                drainEarly = false;
            }
        }

        if (drainEarly)
            drainPendingTasks();
        if (!shouldExecute)
            return;

        syncGearConf(levelConfigTracker, gameConfigTracker);
    }

    /**
     * 顺序执行队列中的所有任务
     */
    private void drainPendingTasks() {
        if (pendingTasks.size() == 0)
            return;

        Iterator<Runnable> it = pendingTasks.iterator();
        // The iterator is a snapshot taken before clear. Tasks added after clear stay for the next
        // drain, and each task in the snapshot runs once here.
        pendingTasks.clear(); // 清空队列，方便后续任务，避免重复执行

        while (it.hasNext()) {
            Runnable task = it.next();
            if (task != null)
                task.run();
        }
    }

    private void syncGearConf(BaseConfigTracker levelConfigTracker,
                              GameConfigTracker gameConfigTracker) {
        // If signing fails, the state returns to IDLE and queued tasks run against whatever the
        // database holds. No request is sent and no tracker is notified.
        GcmEncryptResult ret = RequestSigner.sign(null);
        if (ret == null) {
            synchronized (this) {
                state = STATE_IDLE;
            }
            drainPendingTasks();
            return;
        }

        if (levelConfigTracker != null)
            levelConfigTracker.onLevelConfigStart();

        ServiceFactory.create3(GearConfApi.class)
                .fetchGearConf(ret.requestFormat)
                .enqueue(new ApiCallback<List<BaseConfig>>(ret.clearKey, ret.clearIv) {

                    @Override
                    public void handleResult(boolean success, int status, @Nullable List<BaseConfig> data) {
                        // Whatever success reports, the product-gear request is chained from here.
                        // saveGearConfs skips null or empty data.
                        saveGearConfs(data);
                        syncProductGear(gameConfigTracker);
                    }

                    @Override
                    public void onFinished(int status, boolean success) {
                        // 非成功状态时重置执行态，允许后续重试
                        boolean fail = status != STATE_SUCCESSFUL;
                        // Only STATE_SUCCESSFUL counts as success. On success, state stays RUNNING because
                        // the product gear call is still in flight.
                        if (fail) {
                            // Locks on the manager rather than the anonymous callback, so this
                            // transition excludes runOrQueue.
                            synchronized (ProductConfigManager.this) {
                                state = STATE_IDLE;
                            }
                            // Tasks queued during this attempt run now, against the database as it
                            // stands.
                            drainPendingTasks();
                        }
                        if (levelConfigTracker != null)
                            levelConfigTracker.onLevelConfigResult(success);
                    }
                });
    }

    /**
     * 获取当前商品的档位列表
     */
    private void syncProductGear(GameConfigTracker gameConfigTracker) {
        String gameAppKey = AdConfig.getGameInitializer().appKey;
        // The second request carries the app key. If its signing fails, the gear configs already
        // saved stay in the database.
        GcmEncryptResult ret = RequestSigner.sign(new ProductGearRequest(gameAppKey));
        if (ret == null) {
            synchronized (this) {
                state = STATE_IDLE;
            }
            drainPendingTasks();
            return;
        }

        if (gameConfigTracker != null)
            gameConfigTracker.onGameConfigStart();

        ServiceFactory.create3(ProductGearApi.class)
                .fetchProductGear(ret.requestFormat)
                .enqueue(new ApiCallback<List<GameConfig>>(ret.clearKey, ret.clearIv) {

                    @Override
                    public void handleResult(boolean success, int status, @Nullable List<GameConfig> data) {
                        saveProductGears(data);
                    }

                    @Override
                    public void onFinished(int status, boolean success) {
                        // 成功则标记完成，否则重置以便重试
                        synchronized (ProductConfigManager.this) {
                            // On success every later runOrQueue call takes the DONE branch and
                            // only drains its own task.
                            state = success ? STATE_DONE : STATE_IDLE;
                        }
                        // Draining after the state change means tasks queued while RUNNING run
                        // here, and later callers drain for themselves.
                        drainPendingTasks();

                        if (gameConfigTracker != null)
                            gameConfigTracker.onGameConfigResult(success);
                    }
                });
    }

    // --- 数据库写入 ---

    private static void saveGearConfs(List<BaseConfig> list) {
        // A null list is treated as size 0, so nothing is written.
        if ((list == null ? 0 : list.size()) > 0) {
            ConfigDatabase.baseConfigDao().insertAll(BaseConfig.toTableEntities(list));
        }
    }

    private static void saveProductGears(List<GameConfig> list) {
        if ((list == null ? 0 : list.size()) > 0) {
            for (GameConfig e : list) {
                // Each entry is saved under its own game_app_key, while both readers filter by the
                // local appKey.
                ConfigDatabase.gameConfigDao().save(e.game_app_key, GameConfig.toProductEntities(e));
            }
        }
    }
}
