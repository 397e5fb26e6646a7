/*
 * Request path constants for the game SDK server, each built on BASE_PATH. For example,
 * UPLOAD_ORDER_PATH resolves to "/game-sdk/api/order/upload", the path OrderApi posts to.
 */
package com.transsion.gamepay.core.proguard;

public interface ApiPaths {

    String BASE_PATH = "/game-sdk/api";
    String UPLOAD_ORDER_PATH = BASE_PATH + "/order/upload";
    String PRODUCT_GEAR_PATH = BASE_PATH + "/v1/game/product-gear";
    String GEAR_CONF_PATH = BASE_PATH + "/gear/conf";
    String ORDER_QUERY_PATH = BASE_PATH + "/order/query";
}
