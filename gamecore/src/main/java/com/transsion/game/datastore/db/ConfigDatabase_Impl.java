/*
 * Supplies what Room's generated code normally provides for ConfigDatabase: the SQL that creates
 * and drops the tables, the open helper that Room opens through, the invalidation tracker,
 * clearing the tables, and lazily made DAO instances. The table and column names in this SQL must
 * match the entity classes and the queries in the DAO implementations.
 */
package com.transsion.game.datastore.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.dao.BaseConfigDaoImpl;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.dao.GameConfigDaoImpl;
import com.transsion.game.datastore.dao.OrderDao;
import com.transsion.game.datastore.dao.OrderDaoImpl;

/**
 * Room-backed implementation of ConfigDatabase: the schema of the three tables and their DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigDatabase_Impl extends ConfigDatabase {
    // Each DAO is created at most once per database, through double-checked locking on this
    // object, and then cached.
    private volatile BaseConfigDao _baseConfigDao;
    private volatile GameConfigDao _gameConfigDao;
    private volatile OrderDao _orderDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to the delegate must equal the version in @Database; Room compares the two
        // when it opens the file. The last argument is passed to RoomOpenHelper as the identity
        // hash.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BaseConfig` (`configId` TEXT NOT NULL, `mcc` TEXT, `level` TEXT, `amount` TEXT, `mccMnc` TEXT, PRIMARY KEY(`configId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `GameConfig` (`appKey` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT, `level` TEXT, `cpProductId` TEXT, `productDesc` TEXT, `onlineAmount` TEXT, PRIMARY KEY(`appKey`, `productId`))");
                // Order is quoted with backticks because ORDER is an SQL keyword, and every
                // statement that touches this table has to quote it the same way.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Order` (`id` TEXT NOT NULL, `encryptInfo` TEXT, `key` TEXT, `iv` TEXT, `retryCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Room calls this during a destructive migration, before createAllTables runs
                // again.
                _db.execSQL("DROP TABLE IF EXISTS `BaseConfig`");
                _db.execSQL("DROP TABLE IF EXISTS `GameConfig`");
                _db.execSQL("DROP TABLE IF EXISTS `Order`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Keeps the open database and starts the invalidation tracker. Without this,
                // change notifications for the three tables would not work.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Reports the schema as valid without inspecting the tables.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "game_sdk_config_1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the builder's configuration, so the actual SQLite open helper is
        // whichever one that configuration names.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The table names given here must be the same as those created above, or changes to those
        // tables are not tracked.
        return new InvalidationTracker(this, "BaseConfig", "GameConfig", "Order");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread. The transaction makes the three DELETEs succeed
        // together or roll back together.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `BaseConfig`");
            _db.execSQL("DELETE FROM `GameConfig`");
            _db.execSQL("DELETE FROM `Order`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public BaseConfigDao getBaseConfigDao() {
        if (_baseConfigDao == null) {
            synchronized (this) {
                if (_baseConfigDao == null) {
                    _baseConfigDao = new BaseConfigDaoImpl(this);
                }
            }
        }
        return _baseConfigDao;
    }

    @Override
    public GameConfigDao getGameConfigDao() {
        if (_gameConfigDao == null) {
            synchronized (this) {
                if (_gameConfigDao == null) {
                    _gameConfigDao = new GameConfigDaoImpl(this);
                }
            }
        }
        return _gameConfigDao;
    }

    @Override
    public OrderDao getOrderDao() {
        if (_orderDao == null) {
            synchronized (this) {
                if (_orderDao == null) {
                    _orderDao = new OrderDaoImpl(this);
                }
            }
        }
        return _orderDao;
    }
}
