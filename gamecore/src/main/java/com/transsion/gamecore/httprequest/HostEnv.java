/*
 * Chooses the backend base URL from the initializer's env and lists the API paths that follow it.
 * Any env other than "test", including null, selects PAY_BASE_URL. "test" selects the manifest
 * override when present, otherwise TPAY_BASE_URL. SPAY_BASE_URL is declared here, but getHost
 * never returns it.
 */
package com.transsion.gamecore.httprequest;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.transsion.gamecore.GameCoreInitializer;

/**
 * Backend hosts. The test env's host can be set by the game's manifest meta-data TEST_HOST_KEY.
 */
public interface HostEnv {

    String TEST_HOST_KEY = "com.transsion.gamecore.TEST_HOST";
    
    String TPAY_BASE_URL = "https://tpay-api.paybridge.example";
    
    String SPAY_BASE_URL = "https://spay-api.paybridge.example";
    
    String PAY_BASE_URL = "https://pay-api.paybridge.example";

    /**
     * The test env ("test") uses the tpay host, or the TEST_HOST_KEY meta-data when the game sets it.
     */
    static String getHost() {
        GameCoreInitializer initializer = GameCoreInitializer.get();
        if (!"test".equals(initializer.env)) {
            return PAY_BASE_URL;
        }
        // The manifest is read on every call, with no caching. A missing key, or a value that is
        // not a string, falls back to TPAY_BASE_URL.
        String host = metaData(initializer.application, TEST_HOST_KEY);
        return host == null ? TPAY_BASE_URL : host;
    }

    /**
     * A string meta-data of the app's manifest, or null.
     */
    static String metaData(Context context, String name) {
        try {
            // GET_META_DATA is needed for metaData to be filled in. An app with no meta-data at
            // all yields a null bundle.
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return bundle == null ? null : bundle.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    
    String API_PATH = "/game-sdk/api";
    
    String LOGIN_PATH = API_PATH + "/login";
    
    /**
     * Resolves to /game-sdk/api/order/upload.
     */
    String ORDER_UPLOAD_PATH = API_PATH + "/order/upload";
    
    String PRODUCT_GEAR_PATH = API_PATH + "/game/product-gear";
    
    String GEAR_CONF_PATH = API_PATH + "/gear/conf";
}
