/*
 * Seeds the game config table through the datastore's DbInit contract. injectDao supplies the dao
 * that getCounts and insertToDb use, so it must run before them. Data comes from the asset
 * game_config.json, typed as a list of GameConfigBean.
 */
package com.transsion.gamepay.core.proguard;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.transsion.game.datastore.cache.DbInit;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.gamepay.core.jsonbean.GameConfigBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Fills the game config table from the bundled asset file.
 */
public class GameConfigDbInitializer implements DbInit<List<GameConfigBean>, GameConfigDao> {

    /**
     * Null until injectDao runs.
     */
    private GameConfigDao gameConfigDao;

    @Override
    public void injectDao(GameConfigDao gameConfigDao) {
        this.gameConfigDao = gameConfigDao;
    }

    @NonNull
    @Override
    public int[] getCounts() {
        // Reports the current row count as a one-element array.
        return new int[]{gameConfigDao.count()};
    }

    @NonNull
    @Override
    public String getAssetsFileName() {
        return "game_config.json";
    }

    @NonNull
    @Override
    public Type getDataType() {
        return new TypeToken<List<GameConfigBean>>() {
        }.getType();
    }

    @Override
    public void insertToDb(@NonNull List<GameConfigBean> data) {
        // Goes through saveGameConfigs, so seeding from the asset also writes each game's
        // pay-channel and representation prefs.
        ChannelConfigManager.saveGameConfigs(gameConfigDao, data);
    }
}
