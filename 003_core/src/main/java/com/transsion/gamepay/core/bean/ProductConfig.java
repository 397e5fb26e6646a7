package com.transsion.gamepay.core.bean;

import androidx.annotation.NonNull;

import com.transsion.gamepay.core.proguard.PayManager;

/**
 * Only amount, currency and country code can be reassigned after construction.
 */
public class ProductConfig {
    /**
     * Server side id.
     */

    public final String id;

    /**
     * The id that the merchant customized.
     */

    public final String customizeId;

    /**
     * The name of the product.
     */

    public final String  name;

    /**
     * The description of the product.
     */

    public final String desc;

    /**
     * The level label of the product.
     */

    public final String level;

    /**
     * The amount is the real buying money
     */
    public String amount;

    /**
     * currency unit
     */
    public String currency;

    /**
     * country code
     */
    public String countryCode;

    public ProductConfig(String id, String name, String level, String amount) {
        this(id, null, name, null, level, amount);
    }

    public ProductConfig(String id,String customizeId, String name, String desc,  String level,String amount) {
        this.id = id;
        this.customizeId = customizeId;
        this.name = name;
        this.desc = desc;
        this.level = level;
        this.amount = amount;
        // Currency and country code come from PayManager at construction rather than from the
        // caller, so a product keeps the values current at that moment even if the manager's
        // values change later.
        currency = PayManager.currency;
        countryCode = PayManager.countryCode;
    }

    @NonNull
    @Override
    public String toString() {
        // Currency and country code are not included in this text.
        return "ProductConfig{" +
                "id='" + id + '\'' +
                ", customizeId='" + customizeId + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", level='" + level + '\'' +
                ", amount='" + amount + '\'' +
                '}';
    }
}
