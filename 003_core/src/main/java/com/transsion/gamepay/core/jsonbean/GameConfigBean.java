/*
 * Holds a game's payment configuration, made of its app key, status flags, appeal settings and
 * product list, and flattens the products into GameConfigTable rows keyed by app key and product
 * id. toConfigTableList walks the product list and calls toConfigTable for each product, pairing
 * it with the bean's game_app_key. Neither the status flags nor the appeal fields are copied into
 * the tables. The three status fields read as DISABLE (2) unless something assigns them.
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.game.datastore.table.GameConfigTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameConfigBean {

    /** 该状态值含义：已开启 */
    public static final int ENABLE = 1;
    /** 该状态值含义：已关闭 */
    public static final int DISABLE = 2;


    public String game_app_key;
    public int aries_pay_status = DISABLE;
    public int online_pay_status = DISABLE;
    /** 申诉状态 */
    public int appeal_status = DISABLE;
    /** 申诉地址 */
    public String appeal_url;
    public List<Product> product;

    public static List<GameConfigTable> toConfigTableList(GameConfigBean bean) {
        // For example, three products where one has a null id give a list of two tables. If
        // game_app_key is null, every product converts to null and the result is an empty
        // ArrayList, not the shared empty list.
        int size = bean == null || bean.product == null ? 0 : bean.product.size();
        if (size <= 0) return Collections.emptyList();
        List<GameConfigTable> tables = new ArrayList<>(size);
        GameConfigTable table;
        for (Product product : bean.product) {
            table = toConfigTable(bean.game_app_key, product);
            if (table != null) tables.add(table);
        }
        return tables;
    }

    @Nullable
    public static GameConfigTable toConfigTable(String gameAppKey, Product product) {
        if (gameAppKey != null && product != null && product.id != null) {
            GameConfigTable table = new GameConfigTable(gameAppKey, product.id);
            table.level = product.gear_type;
            table.productName = product.name;
            table.cpProductId = product.cp_id;
            table.productDesc = product.desc;
            table.onlineAmount = product.amount;
            return table;
        }
        return null;
    }

    @Override
    public String toString() {
        return "GameConfig{" +
                "app_key='" + game_app_key + '\'' +
                ", sms_pay=" + aries_pay_status +
                ", online_pay=" + online_pay_status +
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
                    ", level='" + gear_type + '\'' +
                    '}';
        }
    }
}
