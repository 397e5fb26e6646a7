/*
 * Room DAO for the baseconfig table, with bulk insert, clear, count, lookup by level and mcc, and
 * a clear-then-insert that runs as one transaction.
 */
package com.transsion.game.datastore.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.transsion.game.datastore.table.BaseConfigTable;

import java.util.List;

@Dao
public abstract class BaseConfigDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertBaseConfig(List<BaseConfigTable> entities);

    @Query("delete from baseconfig")
    public abstract void deleteAll();

    /**
     * Counts only rows whose configId is not null.
     */
    @Query("select count(configId) from baseconfig")
    public abstract int count();

    @Query("select * from baseconfig where level=:level and mcc=:mcc")
    public abstract BaseConfigTable getConfig(String level, String mcc);

    @Transaction
    public void clearAndInsertWithoutNull(List<BaseConfigTable> baseConfigTables) {
        // A null or empty list leaves the table untouched, so existing rows are never wiped
        // without replacements.
        int listSize = baseConfigTables == null ? 0 : baseConfigTables.size();
        if (listSize > 0) {
            deleteAll();
            insertBaseConfig(baseConfigTables);
        }
    }
}
