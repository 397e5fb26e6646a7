/*
 * Holds one game's app key and its product list, and converts each product into a GameConfigEntity
 * tagged with that key. toProductList passes every product through toProduct and keeps only the
 * non-null results.
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;

import com.transsion.gamepay.core.proguard.GameConfigEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameConfig {
    public String game_app_key;
    public List<Product> product;

    public static class Product {
        public String id;
        public String name;
        public String gear_type;

        @NonNull
        @Override
        public String toString() {
            return "Product{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", gear_type='" + gear_type + '\'' +
                    '}';
        }
    }

    public static GameConfigEntity toProduct(String appKey, Product product) {
        // Returns null unless the app key, the product and the product's id are all present. As a
        // result, a config without game_app_key yields no entities at all.
        if (appKey == null || product == null || product.id == null) {
            return null;
        }
        GameConfigEntity cache = new GameConfigEntity(appKey, product.id);
        cache.level = product.gear_type;
        cache.productName = product.name;
        return cache;
    }

    public static List<GameConfigEntity> toProductList(GameConfig config) {
        // A null config, or a null or empty product list, returns an immutable empty list. For
        // example, three products where one has no id give a list of two.
        int size = config == null || config.product == null ? 0 : config.product.size();
        if (size <= 0) {
            return Collections.emptyList();
        }
        List<GameConfigEntity> cacheList = new ArrayList<>(size);
        for (Product product : config.product) {
            GameConfigEntity cache = toProduct(config.game_app_key, product);
            if (cache != null) {
                cacheList.add(cache);
            }
        }
        return cacheList;
    }

    @NonNull
    @Override
    public String toString() {
        return "GameConfig{" +
                "game_app_key=" + game_app_key +
                ", product=" + product +
                '}';
    }
}
