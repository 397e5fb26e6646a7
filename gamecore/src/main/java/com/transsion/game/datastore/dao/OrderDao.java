/*
 * Room DAO for the order table, used to store orders, list their ids, fetch one order by id,
 * update its retry count and delete it.
 */
package com.transsion.game.datastore.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.transsion.game.datastore.table.OrderTable;

import java.util.List;

@Dao
public interface OrderDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrder(OrderTable orderTable);

    /**
     * order is a SQL keyword, hence the backticks around the table name.
     */
    @Query("select id from `order`")
    List<String> getOrderIds();

    @Query("select * from `order` where id=:id")
    OrderTable getOrderById(String id);

    @Query("update `order` set retryCount=:count where id=:id")
    void updateRetryCount(String id, int count);

    @Query("delete from `order` where id=:id")
    void deleteById(String id);
}
