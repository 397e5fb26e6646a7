/*
 * Maps one row of the Order table: a non-null id as primary key, three nullable text columns and
 * an int retry count. OrderDaoImpl binds these five columns in this order on insert and reads each
 * of them back by column name in findById.
 */
package com.transsion.gamepay.core.proguard;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * "Order" is an SQL keyword, so hand-written queries must quote this table name. A new instance
 * starts with retryCount 0.
 */
@Entity(tableName = "Order")
public class OrderTable {

    @PrimaryKey
    @ColumnInfo(name = "id")
    @NonNull
    public String orderId;

    @ColumnInfo(name = "encryptInfo")
    public String encryptInfo;

    @ColumnInfo(name = "key")
    public String key;

    @ColumnInfo(name = "iv")
    public String iv;

    /**
     * A primitive int, so it can never be null. updateRetryCount overwrites only this column,
     * matched by id.
     */
    @ColumnInfo(name = "retryCount")
    public int retryCount;

    public OrderTable(@NonNull String orderId) {
        this.orderId = orderId;
    }

    @NonNull
    @Override
    public String toString() {
        return "OrderTable{" +
                "id='" + orderId + '\'' +
                ", encryptInfo='" + encryptInfo + '\'' +
                ", key='" + key + '\'' +
                ", iv='" + iv + '\'' +
                ", retryCount=" + retryCount +
                '}';
    }
}
