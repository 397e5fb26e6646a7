/*
 * Reply holder: page URL, order ID, listener URL and a boxed createTime that may be null.
 */
package com.transsion.gamepay.onlinepay.jsonbean;

public class CreateOrderResponse {
    /**
     * payment channel used page
     */
    public String url;

    /**
     * gamepay order ID
     */
    public String orderId;

    /**
     * Payment result listen URL
     */
    public String listenerUrl;

    /**
     * create order time(the server time)
     */
    public Long createTime;

}
