/*
 * Server endpoint paths, each made by appending a route to the shared API base prefix.
 */
package com.transsion.gamepay.core.proguard;

public interface ApiPaths {
    String API_BASE = "/game-sdk/api";

    String UPLOAD_ORDER_PATH = API_BASE + "/order/upload";

    String PRODUCT_GEAR_PATH = API_BASE + "/v1/game/product-gear";


    String GEAR_CONF_PATH = API_BASE + "/gear/conf";

    String QUERY_ORDER_PATH = API_BASE + "/order/query";
}
