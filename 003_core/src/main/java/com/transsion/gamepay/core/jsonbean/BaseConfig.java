/*
 * Holds one configuration record in public string fields and maps it to BaseConfigTable rows;
 * toTableList passes each element through toTable and drops any that yield null.
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;

import com.transsion.game.datastore.table.BaseConfigTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseConfig {

    public String config_id;

    public String config_country_mcc;

    public String conf_gear_type;

    public String config_local_money;

    public String config_mcc_mnc;

    public static BaseConfigTable toTable(BaseConfig baseConfig) {
        // A record without config_id gives null, because the id is the BaseConfigTable constructor
        // argument; the other fields may stay null.
        if (baseConfig != null && baseConfig.config_id != null) {
            BaseConfigTable table = new BaseConfigTable(baseConfig.config_id);
            table.amount = baseConfig.config_local_money;
            table.level = baseConfig.conf_gear_type;
            table.mcc = baseConfig.config_country_mcc;
            table.mccMnc = baseConfig.config_mcc_mnc;
            return table;
        }
        return null;
    }

    public static List<BaseConfigTable> toTableList(List<BaseConfig> list) {
        // A null or empty input returns the immutable shared empty list, so callers must not add
        // to it.
        final int len = list == null ? 0 : list.size();
        if (len <= 0) {
            return Collections.emptyList();
        }
        // Capacity is the input size; e.g. three inputs with one lacking config_id give a
        // two-element list.
        final List<BaseConfigTable> retList = new ArrayList<>(len);
        BaseConfigTable table;
        for (BaseConfig baseConfig : list) {
            table = toTable(baseConfig);
            if (table != null) {
                retList.add(table);
            }
        }
        return retList;
    }

    @NonNull
    @Override
    public String toString() {
        return "BaseConfig{" +
                "config_id='" + config_id + '\'' +
                ", config_country_mcc='" + config_country_mcc + '\'' +
                ", conf_gear_type='" + conf_gear_type + '\'' +
                ", config_local_money='" + config_local_money + '\'' +
                ", config_mcc_mnc='" + config_mcc_mnc + '\'' +
                '}';
    }
}
