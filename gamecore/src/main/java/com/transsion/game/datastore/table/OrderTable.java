/*
 * Room entity for the Order table: one row per id, holding three nullable strings and a retry
 * counter that OrderDaoImpl writes and reads back column by column.
 */
package com.transsion.game.datastore.table;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Order")
public class OrderTable {

    /**
     * As the primary key, an insert with an existing id replaces that row under OrderDaoImpl's
     * INSERT OR REPLACE.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    @NonNull
    public String id;

    @ColumnInfo(name = "encryptInfo")
    public String encryptInfo;

    @ColumnInfo(name = "key")
    public String key;

    @ColumnInfo(name = "iv")
    public String iv;

    /**
     * A plain int, so a row created without setting it stores 0.
     */
    @ColumnInfo(name = "retryCount")
    public int retryCount;

    public OrderTable(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    @Override
    public String toString() {
        return "OrderTable{" +
                "id='" + id + '\'' +
                ", encryptInfo='" + encryptInfo + '\'' +
                ", key='" + key + '\'' +
                ", iv='" + iv + '\'' +
                ", retryCount=" + retryCount +
                '}';
    }
}
