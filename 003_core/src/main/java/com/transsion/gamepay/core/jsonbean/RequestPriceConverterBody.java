/*
 * Request body carrying only a timestamp, fixed once constructed.
 */
package com.transsion.gamepay.core.jsonbean;

public class RequestPriceConverterBody {
    public final long timestamp;

    public RequestPriceConverterBody(long timestamp) {
        this.timestamp = timestamp;
    }
}
