package com.transsion.gamepay.core;

import androidx.annotation.Keep;

import com.transsion.gamepay.core.bean.OrderInfo;

/**
 * Registered through PayInitializer.Builder.setSupplementCallback and kept as
 * PayInitializer.supplementCallback, which may be null.
 */
@Keep
public interface SupplementCallback extends ErrorCodes {

    /**
     *  game app is required to do product reissue operation
     * @param params {@link PayParams}
     */
    void reissueProduct(PayParams params, OrderInfo orderInfo);

    void supplementOrderSuccess(PayParams params, OrderInfo orderInfo);

    void supplementOrderFail(PayParams params, OrderInfo orderInfo, int code);
}
