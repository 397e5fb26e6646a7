/*
 * Stand-in for the billing SDK, which can't be had here (see PaySDKManager).
 */
package com.transsion.pay.paysdk.manager.inter;

import com.transsion.pay.paysdk.manager.entity.OrderEntity;

public interface StartPayCallBack {
    void onOrderCreated(OrderEntity orderEntity);

    void onPaying(OrderEntity orderEntity);

    void onPaySuccess(OrderEntity orderEntity);

    void onPayFail(int code, OrderEntity orderEntity);
}
