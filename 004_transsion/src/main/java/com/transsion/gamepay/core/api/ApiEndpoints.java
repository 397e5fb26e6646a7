package com.transsion.gamepay.core.api;

import com.transsion.gamepay.core.AdConfig;

/**
 * Base URLs and API endpoint paths used by GameSDK module.
 */
public interface ApiEndpoints {

    /**
     * BASE_URL below is not a compile-time constant. It reads the test flag once, when this
     * interface is first initialized, so later flag changes have no effect.
     */
    String TPAY_BASE_URL = "https://tpay-api.billing.example";
    String SPAY_BASE_URL = "https://spay-api.billing.example";
    String PAY_BASE_URL = "https://pay-api.billing.example";

    // Test environment uses the tpay host, otherwise the pay host
    String BASE_URL = AdConfig.getGameInitializer().isTestEnvironment ? TPAY_BASE_URL : PAY_BASE_URL;

    // --- API path prefix ---
    String API_PREFIX = "/game-sdk/api";

    // --- Auth ---

    /** User login. */
    String LOGIN_PATH = API_PREFIX + "/login";

    // --- Order ---

    /** Upload order. */
    String ORDER_UPLOAD_PATH = API_PREFIX + "/order/upload";

    // --- Product ---

    /** Fetch product gears. */
    String PRODUCT_GEAR_PATH = API_PREFIX + "/game/product-gear";

    /** Fetch gear configuration. */
    String GEAR_CONF_PATH = API_PREFIX + "/gear/conf";
}
