/*
 * The contract for a table seeder. DataInitializer calls injectDao first, then getCounts, and
 * calls getAssetsFileName, getDataType and insertToDb only when seeding is needed.
 */
package com.transsion.game.datastore.cache;

import androidx.annotation.NonNull;

import java.lang.reflect.Type;

/**
 * Supplies the counts, asset, JSON type and insert step that DataInitializer needs; D is the DAO
 * it writes through.
 */
public interface DbInit<T, D> {
    void injectDao(D dao);
    @NonNull int[] getCounts();
    @NonNull String getAssetsFileName();
    @NonNull Type getDataType();
    void insertToDb(@NonNull T list);
}
