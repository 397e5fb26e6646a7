/*
 * Carries configuration records parsed with snake_case fields and converts them into
 * BaseConfigEntity objects, either singly or as a list. The list conversion runs the single
 * conversion on each element and drops any element it rejects.
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;

import com.transsion.gamepay.core.proguard.BaseConfigEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseConfig {
    public String config_id;
    public String config_country_mcc;
    public String conf_gear_type;
    public String config_local_money;
    public String config_mcc_mnc;

    /**
     * Returns null when the record or its config_id is missing, because the id is needed to build
     * the entity. The other four fields are copied across even when they are null.
     */
    public static BaseConfigEntity toPaymentConfig(BaseConfig config) {
        if (config == null || config.config_id == null) {
            return null;
        }
        BaseConfigEntity cache = new BaseConfigEntity(config.config_id);
        cache.amount = config.config_local_money;
        cache.level = config.conf_gear_type;
        cache.mcc = config.config_country_mcc;
        cache.mccMnc = config.config_mcc_mnc;
        return cache;
    }

    public static List<BaseConfigEntity> toPaymentConfigs(List<BaseConfig> baseConfigs) {
        // A null list and an empty list both return an immutable empty list, so callers must not
        // add to the result.
        int size = baseConfigs == null ? 0 : baseConfigs.size();
        if (size <= 0) {
            return Collections.emptyList();
        }
        List<BaseConfigEntity> cacheList = new ArrayList<>(size);
        for (BaseConfig config : baseConfigs) {
            BaseConfigEntity cache = toPaymentConfig(config);
            // Null entries, and entries without config_id, are skipped. The result can therefore
            // be shorter than the input.
            if (cache != null) {
                cacheList.add(cache);
            }
        }
        return cacheList;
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
