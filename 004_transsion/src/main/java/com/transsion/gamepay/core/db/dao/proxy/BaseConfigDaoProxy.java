/*
 * Wraps a BaseConfigDao so that each call goes to the delegate with any exception caught, and
 * seeds the table once per process. The constructor hands the proxy itself, not the delegate, to a
 * BaseConfigSeed that DbSeedTask runs synchronously, so the seeding writes also pass through these
 * guarded methods. Lookups by level and MCC report to the tracker from TrackerRegistry both the
 * request and whether a row came back.
 */
package com.transsion.gamepay.core.db.dao.proxy;

import com.transsion.gamepay.core.db.cache.BaseConfigSeed;
import com.transsion.gamepay.core.db.cache.DbSeedTask;
import com.transsion.gamepay.core.db.dao.BaseConfigDao;
import com.transsion.gamepay.core.db.table.BaseConfigTable;
import com.transsion.gamepay.core.track.BaseConfigTracker;
import com.transsion.gamepay.core.track.TrackerRegistry;

import java.util.List;

public class BaseConfigDaoProxy extends BaseConfigDao {

    /**
     * Every call forwards here; it is assigned before initCache because the seed task already
     * calls this proxy's methods, which read this field.
     */
    private final BaseConfigDao delegate;

    public BaseConfigDaoProxy(BaseConfigDao delegate) {
        this.delegate = delegate;
        initCache(this);
    }

    /**
     * Shared by all proxy instances; once true, later constructors skip seeding. It is set only
     * after run() returns, so if seeding throws it stays false and the next constructor tries
     * again.
     */
    private static volatile boolean initialized = false;

    /**
     * Double-checked: the volatile read avoids locking after the first run, and the second check
     * inside the lock stops two threads that both passed the first check from seeding twice.
     */
    private static void initCache(BaseConfigDao baseConfigDao) {
        if (initialized) {
            return;
        }

        synchronized (BaseConfigDaoProxy.class) {
            if (initialized) {
                return;
            }

            new DbSeedTask<>(new BaseConfigSeed(baseConfigDao)).run();

            initialized = true;
        }
    }

    @Override
    public void insert(List<BaseConfigTable> baseConfigTables) {
        try {
            delegate.insert(baseConfigTables);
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
        // A failing count reads as 0, the same as an empty table.
        int count;
        try {
            count = delegate.count();
        } catch (Exception e) {
            count = 0;
        }

        return count;
    }

    @Override
    public BaseConfigTable findByLevelAndMcc(String level, String mcc) {
        BaseConfigTracker tracker = TrackerRegistry.getTracker();
        tracker.onLevelRead(level, mcc);

        BaseConfigTable baseConfigTable;
        try {
            baseConfigTable = delegate.findByLevelAndMcc(level, mcc);
        } catch (Exception e) {
            baseConfigTable = null;
        }

        // Reported as found only when a row came back; a lookup that threw was mapped to null
        // above, so it counts as not found.
        tracker.onLevelResult(level, mcc, baseConfigTable != null);

        return baseConfigTable;
    }

    @Override
    public void replaceAll(List<BaseConfigTable> baseConfigTables) {
        try {
            delegate.replaceAll(baseConfigTables);
        } catch (Exception e) {
        }
    }
}
