/*
 * Request body wrapping one order whose orderId is fixed; the order field itself stays
 * reassignable.
 */
package com.transsion.gamepay.core.jsonbean;

public class RequestVerifyBody {

    public Order order;

    public static class Order {
        public final String orderId;

        public Order(String orderId) {
            this.orderId = orderId;
        }
    }
}
