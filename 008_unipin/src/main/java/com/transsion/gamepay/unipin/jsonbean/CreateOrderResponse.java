/*
 * Plain data holder for an order id, a creation time and two URLs.
 */
package com.transsion.gamepay.unipin.jsonbean;

public class CreateOrderResponse {

    public String orderId;
    public Long createTime;
    public String url;
    public String listenerUrl;
}
