/*
 * Plugs into the datastore's DbInit seeding. injectDao must run first, because getCounts and
 * insertToDb both use the stored dao. The asset data is typed by getDataType as a list of
 * BaseConfigBean, turned into table rows by BaseConfigBean.toConfigTableList and inserted.
 */
package com.transsion.gamepay.core.proguard;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.transsion.game.datastore.cache.DbInit;
import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.table.BaseConfigTable;
import com.transsion.gamepay.core.jsonbean.BaseConfigBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Fills the base config table from the bundled asset file.
 */
public class BaseConfigDbInitializer implements DbInit<List<BaseConfigBean>, BaseConfigDao> {

    /**
     * Null until injectDao runs; every other method dereferences it.
     */
    private BaseConfigDao baseConfigDao;

    @Override
    public void injectDao(BaseConfigDao baseConfigDao) {
        this.baseConfigDao = baseConfigDao;
    }

    @NonNull
    @Override
    public int[] getCounts() {
        // Reports the number of rows now in the table.
        return new int[]{baseConfigDao.count()};
    }

    @NonNull
    @Override
    public String getAssetsFileName() {
        return "data_base_config";
    }

    @NonNull
    @Override
    public Type getDataType() {
        // An anonymous TypeToken subclass keeps the full List<BaseConfigBean> type, which a plain
        // List.class would lose to erasure.
        return new TypeToken<List<BaseConfigBean>>() {
        }.getType();
    }

    @Override
    public void insertToDb(@NonNull List<BaseConfigBean> data) {
        List<BaseConfigTable> tables = BaseConfigBean.toConfigTableList(data);
        // Inserts the asset rows as they are, without the clear step that saveBaseConfig uses for
        // network data.
        baseConfigDao.insertBaseConfig(tables);
    }
}
