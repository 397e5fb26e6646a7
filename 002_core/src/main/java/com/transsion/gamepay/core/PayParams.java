/*
 * Immutable request for one payment: product id, optional order id of the caller, preferred pay
 * type and channel, and extra text. Callers set values on the nested Builder, which rejects a
 * blank product id and any pay type other than PAY_TYPE_MSG, PAY_TYPE_ONLINE or null; build copies
 * the values into the final fields. The five-argument constructor skips those checks and backs the
 * clone fallback.
 */
package com.transsion.gamepay.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class PayParams implements Cloneable {

    /**
     * The two values setPreferencePayType accepts besides null.
     */
    public static final int PAY_TYPE_MSG = 1;
    public static final int PAY_TYPE_ONLINE = 2;

    public final String productId;
    public final String customizeOrderId;
    /**
     * Boxed so that null can mean no preferred type was given.
     */
    public final Integer preferencePayType;
    public final String preferencePayChannel;
    public final String extra;

    public PayParams(Builder builder) {
        this.productId = builder.productId;
        this.customizeOrderId = builder.customizeOrderId;
        this.preferencePayType = builder.preferencePayType;
        this.preferencePayChannel = builder.preferencePayChannel;
        this.extra = builder.extra;
    }

    public PayParams(String productId, String customizeOrderId, Integer preferencePayType, String preferencePayChannel, String extra) {
        this.productId = productId;
        this.customizeOrderId = customizeOrderId;
        this.preferencePayType = preferencePayType;
        this.preferencePayChannel = preferencePayChannel;
        this.extra = extra;
    }


    public static class Builder {
        public final String productId;
        public String customizeOrderId;
        public Integer preferencePayType;
        public String preferencePayChannel;
        public String extra;

        public Builder(String productId) {
            // Whitespace counts as blank: "  " trims to length 0 and throws, as does null.
            if (productId == null || productId.trim().length() == 0) {
                throw new IllegalArgumentException("productId = " + productId + " illegal");
            }
            this.productId = productId;
        }

        /**
         * @param type payment method {@link PayParams#PAY_TYPE_MSG} {@link PayParams#PAY_TYPE_ONLINE}
         */
        public Builder setPreferencePayType(Integer type) {
            // For example 2 is stored, null clears an earlier choice, and 3 throws
            // IllegalArgumentException.
            if (type != null && type != PayParams.PAY_TYPE_MSG && type != PayParams.PAY_TYPE_ONLINE) {
                throw new IllegalArgumentException("pay type = " + type + " illegal");
            }
            this.preferencePayType = type;
            return this;
        }

        public Builder setPreferencePayChannel(String cno) {
            this.preferencePayChannel = cno;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setCustomizeOrderId(String customizeOrderId) {
            this.customizeOrderId = customizeOrderId;
            return this;
        }

        public PayParams build() {
            return new PayParams(this);
        }
    }


    @NonNull
    @Override
    public PayParams clone() {
        try {
            // A shallow copy; every field is final and holds a String or Integer, so sharing the
            // values with the original is harmless.
            return (PayParams) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // Fallback copy through the field-by-field constructor if cloning is refused.
            return new PayParams(productId, customizeOrderId, preferencePayType, preferencePayChannel, extra);
        }
    }


    @NonNull
    @Override
    public String toString() {
        return "PayParams{" +
                "productId='" + productId + '\'' +
                ", customizeOrderId='" + customizeOrderId + '\'' +
                ", preferencePayType=" + preferencePayType +
                ", preferencePayChannel='" + preferencePayChannel + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
