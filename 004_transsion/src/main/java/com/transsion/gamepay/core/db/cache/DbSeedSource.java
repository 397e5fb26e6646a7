package com.transsion.gamepay.core.db.cache;

import androidx.annotation.NonNull;

import java.lang.reflect.Type;

/**
 * Supplies the counts, asset, JSON type and insert step that DbSeedTask needs.
 */
public interface DbSeedSource<T> {
    @NonNull int[] getCounts();
    @NonNull String getAssetName();
    @NonNull Type getType();
    void onLoaded(@NonNull T list);
}
