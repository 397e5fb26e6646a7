/*
 * Holds one base configuration entry with its id, country mcc, gear type, local money and mcc-mnc
 * values, and turns such entries into BaseConfigTable rows. toConfigTable copies money to amount,
 * gear type to level, mcc to mcc and mcc-mnc to mccMnc. toConfigTableList applies it to each entry
 * in a list.
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;

import com.transsion.game.datastore.table.BaseConfigTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseConfigBean {

    public String config_id;
    public String config_country_mcc;
    public String conf_gear_type;
    public String config_local_money;
    public String config_mcc_mnc;

    /**
     * Returns null when the bean or its config_id is null, because config_id is the key given to
     * the BaseConfigTable constructor.
     */
    public static BaseConfigTable toConfigTable(BaseConfigBean bean){
        if (bean != null && bean.config_id != null) {
            BaseConfigTable table = new BaseConfigTable(bean.config_id);
            table.amount = bean.config_local_money;
            table.level = bean.conf_gear_type;
            table.mcc = bean.config_country_mcc;
            table.mccMnc = bean.config_mcc_mnc;
            return table;
        }
        return null;
    }

    public static List<BaseConfigTable> toConfigTableList(List<BaseConfigBean> list){
        int size = list == null ? 0 : list.size();
        // A null or empty list gives the shared Collections.emptyList(), which rejects add calls.
        // Any other input gives a new ArrayList that leaves out entries converting to null.
        if (size <= 0) return Collections.emptyList();
        List<BaseConfigTable> tables = new ArrayList<>(size);
        BaseConfigTable table;
        for (BaseConfigBean bean : list) {
            table = toConfigTable(bean);
            if (table != null) tables.add(table);
        }
        return tables;
    }

    @NonNull
    @Override
    public String toString() {
        return "BaseConfig{" +
                "id='" + config_id + '\'' +
                ", mcc='" + config_country_mcc + '\'' +
                ", level='" + conf_gear_type + '\'' +
                ", money='" + config_local_money + '\'' +
                '}';
    }
}
