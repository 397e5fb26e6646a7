/*
 * A holder whose two final fields are set once by the constructor. clone builds a new holder from
 * order.clone() and user.clone().
 */
package com.transsion.gamepay.core.jsonbean;

import androidx.annotation.NonNull;

import com.transsion.gamecore.bean.AccountInfo;

/**
 * Pairs an order with the account that placed it.
 */
public class OrderRequest implements Cloneable {
    public final OrderRecord order;
    public final AccountInfo user;

    public OrderRequest(OrderRecord order, AccountInfo user) {
        this.order = order;
        this.user = user;
    }

    /**
     * Throws NullPointerException if order or user is null, since both are cloned.
     */
    @NonNull
    @Override
    public OrderRequest clone() {
        return new OrderRequest(this.order.clone(), this.user.clone());
    }

    @NonNull
    @Override
    public String toString() {
        // The printed label is OrderAndUser, not the class name.
        return "OrderAndUser{" +
                "order=" + order +
                ", user=" + user +
                '}';
    }
}
