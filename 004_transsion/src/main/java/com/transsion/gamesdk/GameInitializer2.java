/*
 * Exposes the SDK's build version and hands payment and ad builders to each module's own
 * initializer, so each module is started by its own separate call.
 */
package com.transsion.gamesdk;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamepay.core.PayInitializer;

public final class GameInitializer2 {

    /**
     * Both values are taken from the generated build constants.
     */
    public static final int SDK_VERSION_CODE = BuildConfig.VERSION_CODE;
    public static final String SDK_VERSION_NAME = BuildConfig.VERSION_NAME;

    /**
     * 初始化支付模块
     */
    public static void initPay(PayInitializer.Builder builder) {
        PayInitializer.init(builder);
    }

    /**
     * 初始化广告模块
     */
    public static void initAd(AdInitializer.Builder builder) {
        AdInitializer.init(builder);
    }

}
