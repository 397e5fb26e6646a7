/*
 * Holds one config record parsed from JSON and maps it, or a list of them, into BaseConfigTable
 * entities keyed by config_id. Values move across unchanged: config_local_money becomes amount,
 * conf_gear_type becomes level, config_country_mcc becomes mcc and config_mcc_mnc becomes mccMnc.
 * Records without config_id are dropped when a list is converted.
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;

import com.transsion.gamepay.core.db.table.BaseConfigTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * BaseConfigTable
 * 付费档位_小表
 *
 */
public class BaseConfig {

    public String config_id;

    public String config_country_mcc;
    public String conf_gear_type;
    /**
     * 本币值
     */
    public String config_local_money;
    public String config_mcc_mnc;

    /**
     * 转为数据表实体对象
     */
    public static BaseConfigTable toTableEntity(BaseConfig jsonBean) {
        // config_id is the entity's constructor argument; a null bean or null id returns null
        // instead of an entity.
        if (jsonBean != null && jsonBean.config_id != null) {
            BaseConfigTable entity = new BaseConfigTable(jsonBean.config_id);
            entity.amount = jsonBean.config_local_money;
            entity.level = jsonBean.conf_gear_type;
            entity.mcc = jsonBean.config_country_mcc;
            entity.mccMnc = jsonBean.config_mcc_mnc;
            return entity;
        }
        return null;
    }

    /**
     * 转为数据表实体对象列表数据
     */
    public static List<BaseConfigTable> toTableEntities(List<BaseConfig> list) {
        // A null or empty list returns the shared immutable Collections.emptyList(), so callers
        // must not add to the result.
        final int size = (list == null ? 0 : list.size());
        if (size <= 0) {
            return Collections.emptyList();
        }
        // Sized to the input, but nulls from toTableEntity are skipped; for example, three beans
        // with one missing config_id give two entities.
        ArrayList<BaseConfigTable> entities = new ArrayList<>(size);
        for (BaseConfig bean : list) {
            final BaseConfigTable table = toTableEntity(bean);
            if (table != null) {
                entities.add(table);
            }
        }
        return entities;
    }

    @Override
    @NonNull
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null'.
        StringBuilder sb = new StringBuilder();
        sb.append("BaseConfig{")
                .append("config_id='")
                .append(config_id)
                .append('\'')
                .append(", config_country_mcc='")
                .append(config_country_mcc)
                .append('\'')
                .append(", conf_gear_type='")
                .append(conf_gear_type)
                .append('\'')
                .append(", config_local_money='")
                .append(config_local_money)
                .append('\'')
                .append(", config_mcc_mnc='")
                .append(config_mcc_mnc)
                .append('\'')
                .append('}');

        return sb.toString();
    }
}
