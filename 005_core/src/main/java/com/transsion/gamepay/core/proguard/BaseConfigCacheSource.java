/*
 * Seeds the BaseConfig table from a bundled asset. It names the asset, gives the Gson list type to
 * parse it with, and reports the table's current row count as its single required version. When
 * loading finishes, it converts the parsed list to entities and inserts them through the DAO.
 */
package com.transsion.gamepay.core.proguard;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.transsion.gamepay.core.jsonbean.BaseConfig;

import java.lang.reflect.Type;
import java.util.List;

public class BaseConfigCacheSource implements AssetConfigSource<List<BaseConfig>> {
    
    private final BaseConfigDao dao;

    public BaseConfigCacheSource(BaseConfigDao dao) {
        this.dao = dao;
    }

    @NonNull
    @Override
    public int[] getRequiredVersions() {
        // A one-element array holding the DAO's row count at the moment of the call, so an empty
        // table reports 0.
        return new int[]{dao.count()};
    }

    @NonNull
    @Override
    public String getAssetName() {
        return "data_base_config";
    }

    @NonNull
    @Override
    public Type getType() {
        // The anonymous TypeToken subclass keeps the generic List<BaseConfig> type at run time,
        // which Gson needs in order to build BaseConfig elements.
        return new TypeToken<List<BaseConfig>>() {
        }.getType();
    }

    @Override
    public void onLoaded(@NonNull List<BaseConfig> list) {
        List<BaseConfigEntity> entities = BaseConfig.toPaymentConfigs(list);
        dao.insertAll(entities);
    }
}
