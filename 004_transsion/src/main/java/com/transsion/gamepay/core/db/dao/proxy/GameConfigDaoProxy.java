/*
 * Applies the same pattern to game product config. Each DAO call is forwarded to the delegate with
 * exceptions swallowed, and failing reads map to 0 or null. The table is seeded once per process
 * by a GameConfigSeed that receives this proxy. Only findByAppKeyAndProductId is tracked: it
 * reports the product id and whether a row was found.
 */
package com.transsion.gamepay.core.db.dao.proxy;

import com.transsion.gamepay.core.db.cache.DbSeedTask;
import com.transsion.gamepay.core.db.cache.GameConfigSeed;
import com.transsion.gamepay.core.db.dao.GameConfigDao;
import com.transsion.gamepay.core.db.table.GameConfigTable;
import com.transsion.gamepay.core.track.GameConfigTracker;
import com.transsion.gamepay.core.track.TrackerRegistry;

import java.util.List;

public class GameConfigDaoProxy extends GameConfigDao {

    /**
     * Set before initCache because the seed task calls back into this proxy's methods, which
     * forward here.
     */
    private final GameConfigDao delegate;

    public GameConfigDaoProxy(GameConfigDao delegate) {
        this.delegate = delegate;
        initCache(this);
    }

    /**
     * One static flag for all instances, set only after the seed task returns.
     */
    private static volatile boolean initialized = false;

    private static void initCache(GameConfigDao gameConfigDao) {
        if (initialized) {
            return;
        }

        // The monitor is the GameConfigDao class object rather than this proxy's class, so it is a
        // different lock from the one BaseConfigDaoProxy uses.
        synchronized (GameConfigDao.class) {
            if (initialized) {
                return;
            }

            new DbSeedTask<>(new GameConfigSeed(gameConfigDao)).run();
            initialized = true;
        }
    }

    @Override
    public void insert(List<GameConfigTable> gameConfigTables) {
        try {
            delegate.insert(gameConfigTables);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void deleteByAppKey(String appKey) {
        try {
            delegate.deleteByAppKey(appKey);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public int count() {
        int count;
        try {
            count = delegate.count();
        } catch (Exception e) {
            count = 0;
        }

        return count;
    }

    @Override
    public GameConfigTable findByAppKeyAndProductId(String appKey, String productId) {
        GameConfigTracker tracker = TrackerRegistry.getTracker();
        // Only productId is reported; the appKey is not passed to the tracker.
        tracker.onGameRead(productId);

        GameConfigTable table;
        try {
            table = delegate.findByAppKeyAndProductId(appKey, productId);
        } catch (Exception e) {
            // A thrown error counts as a miss, so the tracker below records not found.
            table = null;
        }

        tracker.onGameResult(productId, table != null);

        return table;
    }

    @Override
    public List<GameConfigTable> findByAppKey(String appKey) {
        try {
            return delegate.findByAppKey(appKey);
        } catch (Exception e) {
            // Returns null rather than an empty list on failure, so callers must check for null.
            return null;
        }
    }

    @Override
    public void replaceByAppKey(String appKey, List<GameConfigTable> gameConfigTables) {
        try {
            delegate.replaceByAppKey(appKey, gameConfigTables);
        } catch (Exception e) {
        }
    }
}
