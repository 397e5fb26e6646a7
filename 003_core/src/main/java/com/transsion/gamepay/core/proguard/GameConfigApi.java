/*
 * Retrofit service for the game config: one POST to ApiPaths.PRODUCT_GEAR_PATH with a
 * RequestFormat body, answered as an EncryptResponseFormat.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GameConfigApi {

    /**
     * Returns a Retrofit Call. No request goes out until it is executed or enqueued.
     */
    @POST(ApiPaths.PRODUCT_GEAR_PATH)
    Call<EncryptResponseFormat> getGameConfig(@Body RequestFormat requestFormat);
}
