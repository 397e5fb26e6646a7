/*
 * Pairs one order record with one account through two final references fixed at construction, and
 * prints both using their own toString.
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;

public class OrderAndUser {

    public final OrderRecord order;
    public final AccountInfo user;

    public OrderAndUser(OrderRecord order, AccountInfo user) {
        this.order = order;
        this.user = user;
    }

    @NonNull
    @Override
    public String toString() {
        return "OrderAndUser{" +
                "order=" + order +
                ", user=" + user +
                '}';
    }
}
