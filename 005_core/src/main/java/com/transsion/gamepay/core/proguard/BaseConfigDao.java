/*
 * Room data access for the baseconfig table: bulk insert, whole-table replacement, a row count and
 * the lookup of one row by level and mcc.
 */
package com.transsion.gamepay.core.proguard;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

@Dao
public abstract class BaseConfigDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAll(List<BaseConfigEntity> configs);

    /**
     * A null or empty list leaves the table untouched; otherwise the delete and the insert share
     * one transaction, so a failed insert rolls back the delete.
     */
    @Transaction
    public void replaceAll(List<BaseConfigEntity> productConfigEntities) {
        int size = productConfigEntities == null ? 0 : productConfigEntities.size();
        if (size > 0) {
            deleteAll();
            insertAll(productConfigEntities);
        }
    }

    @Query("delete from baseconfig")
    public abstract void deleteAll();

    @Query("select count(configId) from baseconfig")
    public abstract int count();

    @Query("select * from baseconfig where level=:level and mcc=:mcc")
    public abstract BaseConfigEntity findByLevelAndMcc(String level, String mcc);
}
