/*
 * Bundles a RequestOrder with an AccountInfo in one object whose two final references are set once
 * by the constructor.
 */
package com.transsion.gamepay.onlinepay.jsonbean;

import com.transsion.gamecore.bean.AccountInfo;

/**
 * 请求创建订单相关的基础信息
 */

public class RequestOrderCreateBody {

    public final RequestOrder order;
    public final AccountInfo user;

    public RequestOrderCreateBody(RequestOrder order, AccountInfo user) {
        this.order = order;
        this.user = user;
    }
}
