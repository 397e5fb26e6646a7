/*
 * Declares the SDK's Room database over three tables and keeps one process-wide instance of it.
 * The instance is built lazily from GameCoreInitializer's application, so GameCoreInitializer must
 * be initialized before the first getInstance call.
 */
package com.transsion.game.datastore.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.transsion.game.datastore.DbHelper;
import com.transsion.game.datastore.table.BaseConfigTable;
import com.transsion.game.datastore.table.GameConfigTable;
import com.transsion.game.datastore.table.OrderTable;
import com.transsion.gamecore.GameCoreInitializer;

/**
 * The SDK's local database: base config tiers, game products and orders waiting for upload.
 * ConfigDatabase_Impl is its implementation, written by hand like the DAO implementations.
 */
@Database(entities = {BaseConfigTable.class, GameConfigTable.class, OrderTable.class}, version = 1, exportSchema = false)
public abstract class ConfigDatabase extends RoomDatabase implements DbHelper {
    // The on-disk file name; changing it opens a new, empty database.
    static final String NAME = "game_sdk_config.db";

    private static volatile ConfigDatabase instance;

    // Double-checked locking on the volatile field builds the database only once.
    // Room.databaseBuilder finds the implementation by the class name plus "_Impl", so
    // ConfigDatabase_Impl must keep that exact name and package. fallbackToDestructiveMigration
    // drops and recreates every table when the version changes without a migration, and that also
    // loses any stored orders.
    public static ConfigDatabase getInstance() {
        if (instance == null) {
            synchronized (ConfigDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(GameCoreInitializer.get().application, ConfigDatabase.class, NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
