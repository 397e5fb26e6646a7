/*
 * Holds an order-creation result, an order id and a success flag, with a readable string form.
 */
package com.transsion.gamepay.core.bean;

public class OrderCreateResponse {
    public String orderId;
    public boolean success;

    @Override
    public String toString() {
        // A null orderId prints as orderId='null', since string concatenation turns null into
        // "null".
        return "OrderCreateResponse{" +
                "orderId='" + orderId + '\'' +
                ", success=" + success +
                '}';
    }
}
