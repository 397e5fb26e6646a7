/*
 * Room entity for the BaseConfig table: one row per configId, holding an MCC, a level, an amount
 * and an MCC-MNC value, all stored as text.
 */
package com.transsion.game.datastore.table;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "BaseConfig")
public class BaseConfigTable {

    /**
     * The primary key is final and set only through the constructor, which Room also uses to build
     * rows; each configId identifies one row.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "configId")
    public final String configId;

    @ColumnInfo(name = "mcc")
    public String mcc;
    @ColumnInfo(name = "level")
    public String level;
    @ColumnInfo(name = "amount")
    public String amount;
    @ColumnInfo(name = "mccMnc")
    public String mccMnc;

    public BaseConfigTable(@NonNull String configId) {
        this.configId = configId;
    }

    @NonNull
    @Override
    public String toString() {
        return "BaseConfigTable{" +
                "configId='" + configId + '\'' +
                ", mcc='" + mcc + '\'' +
                ", level='" + level + '\'' +
                ", amount='" + amount + '\'' +
                ", mccMnc='" + mccMnc + '\'' +
                '}';
    }
}
