/*
 * Seeds the game config table in the same way as the base config seed, except that each parsed
 * GameConfig is expanded into its own list of table rows and inserted separately.
 */
package com.transsion.gamepay.core.db.cache;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.transsion.gamepay.core.db.dao.GameConfigDao;
import com.transsion.gamepay.core.db.table.GameConfigTable;
import com.transsion.gamepay.core.jsonbean.GameConfig;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Game配置表初始化数据源
 */
public class GameConfigSeed implements DbSeedSource<List<GameConfig>> {

    private final GameConfigDao gameConfigDao;

    public GameConfigSeed(GameConfigDao gameConfigDao) {
        this.gameConfigDao = gameConfigDao;
    }

    @NonNull
    @Override
    public int[] getCounts() {
        return new int[]{gameConfigDao.count()};
    }

    @NonNull
    @Override
    public String getAssetName() {
        return "data_game_config";
    }

    @NonNull
    @Override
    public Type getType() {
        return new TypeToken<List<GameConfig>>() {
        }.getType();
    }

    @Override
    public void onLoaded(@NonNull List<GameConfig> gameConfigs) {
        // An empty list returns at once, before any DAO call is made.
        if (gameConfigs.size() <=0) return;
        for (GameConfig gameConfig: gameConfigs) {
            // There is one DAO insert per config, so a list of three configs makes three separate
            // insert calls.
            List<GameConfigTable> gameConfigTables = GameConfig.toProductEntities(gameConfig);
            gameConfigDao.insert(gameConfigTables);
        }
    }
}
