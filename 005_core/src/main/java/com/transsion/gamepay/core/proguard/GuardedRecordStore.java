/*
 * Wraps a BaseConfigDao so that each overridden call goes to a delegate and exceptions are
 * swallowed, with 0 or null standing in for a failed read. The first wrapper in the process runs
 * an AssetJsonLoader over a BaseConfigCacheSource bound to itself. Lookups by level and mcc are
 * reported to the shared tracker with the query and whether a row came back.
 */
package com.transsion.gamepay.core.proguard;

import java.util.List;

/**
 * 包装 BaseConfigDao：吞掉数据库异常，并在首次创建时预加载数据
 */
public class GuardedRecordStore extends BaseConfigDao {

    private final BaseConfigDao delegate;
    /**
     * Static, so the preload runs at most once per process for all instances; unlike the
     * game-config wrapper, it locks on this class.
     */
    private static volatile boolean initialized = false;

    private static void warmUp(BaseConfigDao store) {
        if (initialized) return;
        synchronized (GuardedRecordStore.class) {
            // Second check under the lock, so a thread that waited while another finished the load
            // returns without loading again.
            if (initialized) return;
            AssetJsonLoader<List<BaseConfigEntity>> loader =
                    new AssetJsonLoader<>(new BaseConfigCacheSource(store));
            loader.run();
            // Set only after run returns; if loading throws, a later constructor retries.
            initialized = true;
        }
    }

    public GuardedRecordStore(BaseConfigDao delegate) {
        this.delegate = delegate;
        // The delegate must already be set, because the loader receives this wrapper and may write
        // through it.
        warmUp(this);
    }

    @Override
    public void insertAll(List<BaseConfigEntity> configs) {
        try {
            delegate.insertAll(configs);
        } catch (Exception e) {
        }
    }

    @Override
    public void deleteAll() {
        try {
            delegate.deleteAll();
        } catch (Exception e) {
        }
    }

    @Override
    public int count() {
        try {
            return delegate.count();
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public BaseConfigEntity findByLevelAndMcc(String level, String mcc) {
        BaseConfigTracker tracker = PayTrackerHub.getTracker();
        tracker.recordQuery(level, mcc);
        BaseConfigEntity entity = null;
        try {
            entity = delegate.findByLevelAndMcc(level, mcc);
        } catch (Exception e) {
        }
        // If the delegate throws, entity stays null and the result is reported as not found.
        tracker.recordQueryResult(level, mcc, entity != null);
        return entity;
    }

    @Override
    public void replaceAll(List<BaseConfigEntity> configs) {
        try {
            delegate.replaceAll(configs);
        } catch (Exception e) {
        }
    }
}
