/*
 * Room entity for the GameConfig table, whose rows are keyed by the pair of appKey and productId
 * rather than by either one alone.
 */
package com.transsion.gamepay.core.proguard;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * With this composite key one productId can appear once per appKey; both key columns are final and
 * non-null, so only productName and level can change after construction.
 */
@Entity(tableName = "GameConfig",primaryKeys = {"appKey","productId"})
public class GameConfigEntity {
    @ColumnInfo(name = "appKey")
    @NonNull
    public final String appKey;
    @ColumnInfo(name = "productId")
    @NonNull
    public final String productId;
    @ColumnInfo(name = "productName")
    public String productName;
    @ColumnInfo(name = "level")
    public String level;

    public GameConfigEntity(@NonNull String appKey, @NonNull String productId) {
        this.appKey = appKey;
        this.productId = productId;
    }

    @NonNull
    @Override
    public String toString() {
        return "GameConfigTable{" +
                "appKey='" + appKey + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", level='" + level + '\'' +
                '}';
    }
}
