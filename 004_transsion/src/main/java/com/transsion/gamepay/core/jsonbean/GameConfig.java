/*
 * Holds a game's app key and its product list parsed from JSON, and turns each product into a
 * GameConfigTable keyed by the app key and product id. gear_type is copied into level and name
 * into productName. Products without an id yield no row, and neither does any product when the app
 * key is null.
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;

import com.transsion.gamepay.core.db.table.GameConfigTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GameConfigTable
 * 付费档位_大表
 *
 */
public class GameConfig {

    public String game_app_key;
    public List<Product> product;

    /**
     * 转为数据表实体对象列表数据
     */
    public static List<GameConfigTable> toProductEntities(GameConfig gameConfig) {
        // A null config or a null or empty product list returns the shared immutable empty list.
        final int size = (gameConfig == null || gameConfig.product == null ? 0 : gameConfig.product.size());
        if (size <= 0) {
            return Collections.emptyList();
        }
        ArrayList<GameConfigTable> entities = new ArrayList<>(size);
        for (Product product : gameConfig.product) {
            // Every product is paired with the same game_app_key; if that key is null, each call
            // returns null and the result is an empty ArrayList rather than the shared empty list.
            final GameConfigTable table = toProductEntity(gameConfig.game_app_key, product);
            if (table != null) {
                entities.add(table);
            }
        }
        return entities;
    }

    public static GameConfigTable toProductEntity(String appkey, Product product) {
        // App key and product id are the entity's constructor arguments, so a null for either, or
        // a null product, returns null.
        if (appkey == null || product == null || product.id == null) {
            return null;
        }
        GameConfigTable entity = new GameConfigTable(appkey, product.id);
        entity.level = product.gear_type;
        entity.productName = product.name;
        return entity;
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The product list prints through List.toString, which calls Product.toString on each
        // element.
        sb.append("GameConfig{").append("game_app_key=")
                .append(game_app_key)
                .append(", product=")
                .append(product).append('}');
        return sb.toString();
    }


    /**
     * One product entry in the product list; toProductEntity maps it to a table row.
     */
    public static class Product {
        public String id;
        public String name;
        public String gear_type;

        @Override
        @NonNull
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Product{")
                    .append("id='")
                    .append(id)
                    .append('\'')
                    .append(", name='")
                    .append(name)
                    .append('\'')
                    .append(", gear_type='")
                    .append(gear_type)
                    .append('\'')
                    .append('}');
            return sb.toString();
        }
    }
}
