/*
 * Asset source that seeds game configs from the data_game_config asset when the DAO's version is
 * zero or below, and hands each parsed GameConfig's entity list to the DAO.
 */
package com.transsion.gamepay.core.proguard;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.transsion.gamepay.core.jsonbean.GameConfig;

import java.lang.reflect.Type;
import java.util.List;

public class GameConfigSource implements AssetConfigSource<List<GameConfig>> {
    private final GameConfigDao dao;

    public GameConfigSource(GameConfigDao dao) {
        this.dao = dao;
    }

    @NonNull
    @Override
    public int[] getRequiredVersions() {
        return new int[] {dao.getVersion()};
    }

    @NonNull
    @Override
    public String getAssetName() {
        return "data_game_config";
    }

    @NonNull
    @Override
    public Type getType() {
        // The anonymous TypeToken subclass keeps the List<GameConfig> element type that erasure
        // would otherwise drop, so Gson builds GameConfig objects.
        return new TypeToken<List<GameConfig>>() {}.getType();
    }

    @Override
    public void onLoaded(@NonNull List<GameConfig> configs) {
        int size = configs.size();
        if (size > 0) {
            for (GameConfig config : configs) {
                List<GameConfigEntity> gameConfigEntities = GameConfig.toProductList(config);
                dao.replaceAll(gameConfigEntities);
            }
        }
    }
}
