/*
 * Supplies the seed for the base config table. It reports the table's current row count, names the
 * asset to read, and gives the Gson type that asset parses into, a list of BaseConfig. Once the
 * list is loaded, it converts it to table entities and inserts them through the DAO.
 */
package com.transsion.gamepay.core.db.cache;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.transsion.gamepay.core.db.dao.BaseConfigDao;
import com.transsion.gamepay.core.db.table.BaseConfigTable;
import com.transsion.gamepay.core.jsonbean.BaseConfig;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 基础配置表初始化数据源
 */
public class BaseConfigSeed implements DbSeedSource<List<BaseConfig>> {

    private final BaseConfigDao baseConfigDao;

    public BaseConfigSeed(BaseConfigDao baseConfigDao) {
        this.baseConfigDao = baseConfigDao;
    }

    @NonNull
    @Override
    public int[] getCounts() {
        return new int[]{baseConfigDao.count()};
    }

    @NonNull
    @Override
    public String getAssetName() {
        return "data_base_config";
    }

    @NonNull
    @Override
    public Type getType() {
        // An anonymous TypeToken subclass keeps the generic List<BaseConfig> type, which a plain
        // class literal would lose to erasure.
        return new TypeToken<List<BaseConfig>>() {
        }.getType();
    }

    @Override
    public void onLoaded(@NonNull List<BaseConfig> baseConfigs) {
        List<BaseConfigTable> baseConfigTables = BaseConfig.toTableEntities(baseConfigs);
        baseConfigDao.insert(baseConfigTables);
    }
}
