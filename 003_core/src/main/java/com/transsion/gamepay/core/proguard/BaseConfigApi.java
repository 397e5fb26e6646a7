/*
 * Retrofit service for the base config: one POST to ApiPaths.GEAR_CONF_PATH with a RequestFormat
 * body, answered as an EncryptResponseFormat.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BaseConfigApi {

    /**
     * Returns a Retrofit Call. Nothing is sent until the call is executed or enqueued.
     */
    @POST(ApiPaths.GEAR_CONF_PATH)
    Call<EncryptResponseFormat> getBaseConfig(@Body RequestFormat requestFormat);
}
