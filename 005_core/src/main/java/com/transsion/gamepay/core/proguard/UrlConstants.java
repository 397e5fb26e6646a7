package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.GameInitializerProvider;

public interface UrlConstants {
    
    String TPAY_BASE_URL = "https://tpay-api.paybridge.example";
    
    String SPAY_BASE_URL = "https://spay-api.paybridge.example";
    
    String PAY_BASE_URL = "https://pay-api.paybridge.example";

    /**
     * Set once, when this interface is first initialized. GameInitializerProvider must be ready by
     * then, and later changes to useTpayDomain are not seen. Reading the constant string fields
     * does not trigger initialization.
     */
    String API_BASE_URL = (GameInitializerProvider.get().useTpayDomain ? TPAY_BASE_URL : PAY_BASE_URL);
    
    String API_PATH = "/game-sdk/api";
    
    String LOGIN_PATH = API_PATH + "/login";
    
    /**
     * Resolves to /game-sdk/api/order/upload.
     */
    String ORDER_UPLOAD_PATH = API_PATH + "/order/upload";
    
    String PRODUCT_GEAR_PATH = API_PATH + "/game/product-gear";
    
    String GEAR_CONF_PATH = API_PATH + "/gear/conf";
}
