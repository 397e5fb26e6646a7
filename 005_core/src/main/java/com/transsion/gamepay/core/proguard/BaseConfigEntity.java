/*
 * Room entity for the BaseConfig table: each row is keyed by a non-null configId fixed at
 * construction, with mcc, level, amount and mccMnc stored as nullable text.
 */
package com.transsion.gamepay.core.proguard;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "BaseConfig")
public class BaseConfigEntity {
    
    @PrimaryKey
    @ColumnInfo(name = "configId")
    @NonNull
    public final String configId;
    
    @ColumnInfo(name = "mcc")
    public String mcc;
    
    @ColumnInfo(name = "level")
    public String level;
    
    @ColumnInfo(name = "amount")
    public String amount;
    
    @ColumnInfo(name = "mccMnc")
    public String mccMnc;

    /**
     * Room builds rows through this constructor by matching the parameter name to the configId
     * column, then assigns the other columns through their public fields.
     */
    public BaseConfigEntity(@NonNull String configId) {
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
