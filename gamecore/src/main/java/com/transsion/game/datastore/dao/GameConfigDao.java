/*
 * Room access to the gameconfig table, keyed by appKey. clearAndInsertWithoutNull replaces all
 * rows of one key with a new list in one transaction, so the delete and the insert commit together
 * or not at all.
 */
package com.transsion.game.datastore.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.transsion.game.datastore.table.GameConfigTable;

import java.util.List;

@Dao
public abstract class GameConfigDao {

    /**
     * A row that clashes with an existing one on a unique key replaces it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<GameConfigTable> entities);

    @Query("delete from gameconfig where appKey = :appKey")
    public abstract void deleteByAppKey(String appKey);

    @Query("select count(*) from gameconfig")
    public abstract int count();

    /**
     * Room returns null when no row matches.
     */
    @Query("select * from gameconfig where appKey=:appKey and productId=:productId")
    public abstract GameConfigTable findByAppKeyAndProductId(String appKey, String productId);

    @Query("select * from gameconfig where appKey=:appKey")
    public abstract List<GameConfigTable> getGameConfig(String appKey);

    @Transaction
    public void clearAndInsertWithoutNull(String key, List<GameConfigTable> gameConfigTables) {
        // A null or empty list leaves the stored rows of this key untouched instead of clearing
        // them.
        int listSize = gameConfigTables == null ? 0 : gameConfigTables.size();
        if (listSize > 0) {
            // The delete runs first so rows of this key that are absent from the new list are
            // dropped; REPLACE alone would keep them.
            deleteByAppKey(key);
            insert(gameConfigTables);
        }
    }
}
