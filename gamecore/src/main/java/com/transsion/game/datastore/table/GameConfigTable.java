/*
 * Room entity for the GameConfig table. Its key is the pair of appKey and productId, so one
 * product id can appear under several app keys. Besides a name and description, each row holds a
 * level, a cp product id and an online amount, all as strings.
 */
package com.transsion.game.datastore.table;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = "GameConfig", primaryKeys = {"appKey", "productId"})
public class GameConfigTable {

    // Both key parts are final and non-null and are set only through the constructor.
    @NonNull
    @ColumnInfo(name = "appKey")
    public final String appKey;

    @NonNull
    @ColumnInfo(name = "productId")
    public final String productId;

    @ColumnInfo(name = "productName")
    public String productName;
    @ColumnInfo(name = "level")
    public String level;
    @ColumnInfo(name = "cpProductId")
    public String cpProductId;
    @ColumnInfo(name = "productDesc")
    public String productDesc;
    /** The USD price of an online product. */
    @ColumnInfo(name = "onlineAmount")
    public String onlineAmount;

    public GameConfigTable(@NonNull String appKey, @NonNull String productId) {
        this.appKey = appKey;
        this.productId = productId;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out cpProductId, productDesc and onlineAmount.
        return "GameConfigTable{" +
                "appKey='" + appKey + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", level='" + level + '\'' +
                '}';
    }
}
