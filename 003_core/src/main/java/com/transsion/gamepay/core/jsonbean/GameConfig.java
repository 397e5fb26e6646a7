/*
 * Holds a game's payment settings and product list in public fields, and flattens the products
 * into GameConfigTable rows. toTableList walks product and calls toTable with the same
 * game_app_key for each, so all rows from one config share that key; products that toTable rejects
 * are left out.
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;

import com.transsion.game.datastore.table.GameConfigTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameConfig {

    /**
     * Status codes for the three *_status fields, each of which starts as DISABLE when the object
     * is constructed.
     */
    public static final int ENABLE = 1;
    public static final int DISABLE = 2;

    public String game_app_key;
    public int aries_pay_status = DISABLE;
    public int online_pay_status = DISABLE;
    public String paymentCore;
    public int appeal_status = DISABLE;
    public String appeal_url;

    public List<Product> product;

    public static List<GameConfigTable> toTableList(GameConfig gameConfig) {
        // A null config, or a null or empty product list, gives the immutable empty list.
        final int len = gameConfig == null || gameConfig.product == null ? 0 : gameConfig.product.size();
        if (len <= 0) {
            return Collections.emptyList();
        }
        final List<GameConfigTable> retList = new ArrayList<>(len);
        GameConfigTable table;
        for (Product product : gameConfig.product) {
            table = toTable(gameConfig.game_app_key, product);
            if (table != null) {
                retList.add(table);
            }
        }
        return retList;
    }

    public static GameConfigTable toTable(String gameAppKey, Product product) {
        // Returns null when the key, the product or its id is null, since key and id are the row's
        // constructor arguments; e.g. a null game_app_key makes toTableList return an empty list.
        if (gameAppKey != null && product != null && product.id != null) {
            GameConfigTable table = new GameConfigTable(gameAppKey, product.id);
            // gear_type maps to level and amount maps to onlineAmount, so the names differ between
            // the two types.
            table.level = product.gear_type;
            table.productName = product.name;
            table.cpProductId = product.cp_id;
            table.productDesc = product.desc;
            table.onlineAmount = product.amount;
            return table;
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "GameConfig{" +
                "game_app_key='" + game_app_key + '\'' +
                ", aries_pay_status=" + aries_pay_status +
                ", online_pay_status=" + online_pay_status +
                ", paymentCore='" + paymentCore + '\'' +
                ", appeal_status=" + appeal_status +
                ", appeal_url='" + appeal_url + '\'' +
                ", product=" + product +
                '}';
    }

    public static class Product {

        public String id;

        public String cp_id;

        public String name;

        public String desc;

        public String gear_type;

        public String amount;

        @NonNull
        @Override
        public String toString() {
            return "Product{" +
                    "id='" + id + '\'' +
                    ", cp_id='" + cp_id + '\'' +
                    ", name='" + name + '\'' +
                    ", desc='" + desc + '\'' +
                    ", gear_type='" + gear_type + '\'' +
                    ", amount='" + amount + '\'' +
                    '}';
        }
    }
}
