/*
 * Process-wide loader that fetches gear configs and then game product configs from the server,
 * stores them through Room DAOs, and runs queued callbacks that read the stored data. One state
 * field moves from idle to loading, then to loaded on success or back to idle on failure. So at
 * most one fetch chain runs at a time, and once loaded no further fetch starts.
 */
package com.transsion.gamepay.core.proguard;

import androidx.annotation.Nullable;

import com.transsion.gamepay.core.ConfigCallback;
import com.transsion.gamepay.core.GameInitializerProvider;
import com.transsion.gamepay.core.bean.ProductConfig;
import com.transsion.gamepay.core.db.DatabaseManager;
import com.transsion.gamepay.core.jsonbean.AppKeyParams;
import com.transsion.gamepay.core.jsonbean.BaseCallback;
import com.transsion.gamepay.core.jsonbean.BaseConfig;
import com.transsion.gamepay.core.jsonbean.GameConfig;
import com.transsion.gamepay.core.jsonbean.ResponseEnvelope;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;

public class ProductConfigLoader {
    private static final String TAG = "l";
    private static final boolean DEBUG = false;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;

    /**
     * The holder class defers creating the singleton until first use, and class initialization
     * makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final ProductConfigLoader INSTANCE = new ProductConfigLoader();
    }

    /**
     * Callbacks waiting for the current load to end; copy-on-write lets callers add while another
     * thread drains the list.
     */
    private final CopyOnWriteArrayList<Runnable> pendingCallbacks = new CopyOnWriteArrayList<>();
    private volatile int state;

    /**
     * Returns what the database holds now, without waiting for the load it kicks off. The game row
     * for the app key and product id gives a level, and that level with the mcc selects the base
     * config. Null if either lookup finds nothing.
     */
    public static BaseConfigEntity getProductConfig(String productId, String mcc, ConfigTracker tracker) {
        String appKey = GameInitializerProvider.get().appKey;

        InstanceHolder.INSTANCE.schedule(null, tracker, tracker);

        GameConfigEntity gameConfig = DatabaseManager.gameConfigDao().findGameConfig(appKey, productId);
        if (gameConfig != null) {
            return DatabaseManager.baseConfigDao().findByLevelAndMcc(gameConfig.level, mcc);
        }

        return null;
    }

    /**
     * The callback receives only products whose level has a non-blank amount for the mcc; a null
     * or blank mcc skips every lookup and delivers an empty list. If loading already finished it
     * runs at once on the calling thread, otherwise it waits in the queue.
     */
    public static void loadProductConfigs(final String mcc, final ConfigCallback callback, ConfigTracker tracker) {
        Runnable runnable = callback == null ? null : new Runnable() {
            @Override
            public void run() {
                String appKey = GameInitializerProvider.get().appKey;

                List<GameConfigEntity> gameConfigs = DatabaseManager.gameConfigDao().findAllGames(appKey);
                int size = gameConfigs == null ? 0 : gameConfigs.size();
                List<ProductConfig> configs = new ArrayList<>(size);

                boolean allowMcc = mcc != null && mcc.trim().length() > 0;
                if (size > 0) {
                    for (GameConfigEntity gameConfig : gameConfigs) {
                        String amount = null;
                        if (allowMcc) {
                            BaseConfigEntity baseConfig =
                                    DatabaseManager.baseConfigDao().findByLevelAndMcc(gameConfig.level, mcc);
                            amount = baseConfig == null ? null : baseConfig.amount;
                        }

                        if (amount != null && amount.trim().length() > 0) {
                            configs.add(new ProductConfig(gameConfig.productId,
                                    gameConfig.productName,
                                    gameConfig.level,
                                    amount));
                        }
                    }
                }

                callback.response(configs);
            }
        };
        InstanceHolder.INSTANCE.schedule(runnable, tracker, tracker);
    }

    private ProductConfigLoader() {}

    // Queues the callback and starts loading unless a load is running or already done.
    private void schedule(Runnable callback, BaseConfigTracker tracker, PayEventSink sink) {
        // The callback is queued before the state check, so a load that ends in between still
        // finds and runs it.
        if (callback != null) {
            pendingCallbacks.add(callback);
        }

        boolean shouldReturn = false;
        boolean hasConfigResponse = false;
        int state;

        // Only the caller that sees idle moves the state to loading, so concurrent callers start
        // at most one fetch.
        synchronized (this) {
            state = this.state;
            if (state == STATE_LOADING) {
                shouldReturn = true;
            } else if (state == STATE_LOADED) {
                shouldReturn = true;
                hasConfigResponse = true;
            } else {
                this.state = STATE_LOADING;
            }
        }

        if (hasConfigResponse) {
            runPendingCallbacks();
        }

        if (shouldReturn) {
            return;
        }

        fetchProducts(tracker, sink);
    }

    private void runPendingCallbacks() {
        int size = pendingCallbacks.size();

        if (size == 0) {
            return;
        }

        // Only the callbacks copied here are removed and run; one queued meanwhile stays queued.
        List<Runnable> pending = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.removeAll(pending);
        Iterator<Runnable> it = pending.iterator();

        Runnable itemCallback;
        while (it.hasNext()) {
            itemCallback = it.next();
            if (itemCallback != null) {
                itemCallback.run();
            }
        }
    }

    private void fetchProducts(BaseConfigTracker tracker, PayEventSink sink) {
        // If the request cannot be encrypted, the load ends at once: the state returns to idle so
        // a later call retries, and waiting callbacks run against existing data.
        GcmEncryptResult encryptResult = EncryptedPayload.encryptPayload(null);
        if (encryptResult == null) {
            synchronized (this) {
                state = STATE_IDLE;
            }
            runPendingCallbacks();
            return;
        }

        if (tracker != null) {
            tracker.onStart();
        }

        GearApi api = ApiServiceFactory.createService(GearApi.class);
        Call<ResponseEnvelope> call = api.fetchGearConfig(encryptResult.requestFormat);
        call.enqueue(new BaseCallback<List<BaseConfig>>(encryptResult.clearKey, encryptResult.clearIv) {
            @Override
            public void onResult(boolean isEncrypted, int dataVersion, @Nullable List<BaseConfig> data) {
                // Games are fetched only after the gear result is saved, and the loading state is
                // kept across both requests.
                ProductConfigLoader.saveProducts(data);
                fetchGames(sink);
            }

            @Override
            public void onFinished(int code, boolean success) {
                // Any code other than 1 ends the load here and frees the state for a retry; with
                // code 1 the state is left for the game request to settle.
                if (code != 1) {
                    synchronized (ProductConfigLoader.this) {
                        state = STATE_IDLE;
                    }
                    runPendingCallbacks();
                }

                if (tracker != null) {
                    tracker.onFinish(success);
                }
            }
        });
    }

    private void fetchGames(PayEventSink sink) {
        String appKey = GameInitializerProvider.get().appKey;

        GcmEncryptResult encryptResult = EncryptedPayload.encryptPayload(new AppKeyParams(appKey));
        if (encryptResult == null) {
            synchronized (this) {
                state = STATE_IDLE;
            }
            runPendingCallbacks();
            return;
        }

        // The sink is cleared before the game request and set active from its outcome when it
        // finishes.
        if (sink != null) {
            sink.clear();
        }

        ProductGearApi api = ApiServiceFactory.createService(ProductGearApi.class);
        Call<ResponseEnvelope> call = api.fetchProductGear(encryptResult.requestFormat);
        call.enqueue(new BaseCallback<List<GameConfig>>(encryptResult.clearKey, encryptResult.clearIv) {
            @Override
            public void onResult(boolean isEncrypted, int dataVersion, @Nullable List<GameConfig> data) {
                ProductConfigLoader.saveGames(data);
            }

            @Override
            public void onFinished(int code, boolean success) {
                synchronized (ProductConfigLoader.this) {
                    // Success marks the loader loaded for the rest of the process, since no path
                    // leaves that state; failure returns to idle so the next schedule fetches
                    // again.
                    state = success ? STATE_LOADED : STATE_IDLE;
                }

                runPendingCallbacks();

                if (sink != null) {
                    sink.setActive(success);
                }
            }
        });
    }

    /**
     * A null or empty response writes nothing, so rows already stored are kept.
     */
    private static void saveProducts(List<BaseConfig> products) {
        int size = products == null ? 0 : products.size();

        if (size > 0) {
            DatabaseManager.baseConfigDao().replaceAll(BaseConfig.toPaymentConfigs(products));
        }
    }

    private static void saveGames(List<GameConfig> games) {
        int size = games == null ? 0 : games.size();

        if (size > 0) {
            for (GameConfig game : games) {
                // Each game's product list goes to replaceGames keyed by its own app key, one call
                // per game in response order.
                DatabaseManager.gameConfigDao().replaceGames(game.game_app_key, GameConfig.toProductList(game));
            }
        }
    }
}
