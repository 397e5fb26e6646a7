/*
 * Wraps a GameConfigDao so that each overridden call goes to a delegate, and any exception it
 * throws is swallowed and replaced by a neutral result. The first wrapper built in the process
 * runs an AssetJsonLoader over a GameConfigSource bound to that wrapper. Product lookups are
 * reported to the shared tracker before and after the query.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.jsonbean.GameConfig;

import java.util.List;

/**
 * 包装 GameConfigDao：吞掉数据库异常，并在首次创建时预加载数据
 */
public class GuardedItemStore extends GameConfigDao {
    /**
     * The store that does the real work; every overridden method forwards to it inside a try
     * block.
     */
    private final GameConfigDao delegate;
    /**
     * The flag is static, so the preload runs at most once per process for all instances. The lock
     * is taken on GameConfigDao.class.
     */
    private static volatile boolean initialized = false;
    /**
     * Uses double-checked locking: the volatile read skips the lock once the preload is done, and
     * the second check inside the lock stops two threads that both passed the first check from
     * loading twice.
     */
    private static void warmUp(
                              GameConfigDao store) {
        if (initialized) return;
        synchronized (GameConfigDao.class) {
            if (initialized) return;
            AssetJsonLoader<List<GameConfig>> loader =
                    new AssetJsonLoader<>(new GameConfigSource(store));
            loader.run();
            // The flag is set only after run returns, so if the loader throws, the flag stays
            // false and the next constructor call tries the preload again.
            initialized = true;
        }
    }

    public GuardedItemStore(GameConfigDao delegate) {
        this.delegate = delegate;
        // The delegate is assigned before warmUp because the loader is handed this wrapper and may
        // call back into methods that use the delegate.
        warmUp(this);
    }

    @Override
    public void insert(List<GameConfigEntity> gameConfigEntityList) {
        try {
            delegate.insert(gameConfigEntityList);
        } catch (Exception e) {
        }
    }

    @Override
    public void remove(String appKey) {
        try {
            delegate.remove(appKey);
        } catch (Exception e) {
        }
    }

    @Override
    public int count() {
        try {
            return delegate.count();
        } catch (Exception e) {
        }
        // Reached only when the delegate throws, so callers cannot tell an empty store from a
        // failing one.
        return 0;
    }

    @Override
    public GameConfigEntity find(String appKey, String productId) {
        GameConfigEntity entity = null;
        // The tracker is told about the query first, then told the outcome, whether or not the
        // lookup failed.
        PayEventSink tracker = PayTrackerHub.getTracker();
        tracker.record(productId);
        try {
            entity = delegate.find(appKey, productId);
        } catch (Exception e) {
        }
        // Example: if the delegate throws, entity stays null, the tracker gets found=false and the
        // caller gets null, the same as for a missing row.
        tracker.recordWithResult(productId, entity != null);
        return entity;
    }

    @Override
    public List<GameConfigEntity> findAll(String appKey) {
        try {
            return delegate.findAll(appKey);
        } catch (Exception e) {
        }
        // Null here means the delegate threw, not that no rows matched.
        return null;
    }

    @Override
    public void replaceAll(String appKey, List<GameConfigEntity> configs) {
        try {
            delegate.replaceAll(appKey, configs);
        } catch (Exception e) {
        }
    }
}
