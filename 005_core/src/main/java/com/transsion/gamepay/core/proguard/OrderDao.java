/*
 * Room DAO for the order table: insert replaces any row with the same key, and the other calls
 * list all ids, load one row, set its retry count, or delete it, each by id.
 */
package com.transsion.gamepay.core.proguard;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface OrderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(OrderTable order);

    @Query("select id from `order`")
    List<String> selectAllIds();

    @Query("select * from `order` where id=:id")
    OrderTable findById(String id);

    @Query("update `order` set retryCount=:count where id=:id")
    void updateRetryCount(String id, int count);

    @Query("delete from `order` where id=:id")
    void deleteById(String id);
}
