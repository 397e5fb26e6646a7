/*
 * Retrofit interface whose single call POSTs a RequestFormat body to the gear configuration
 * endpoint and returns the reply as a ResponseEnvelope.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.jsonbean.RequestFormat;
import com.transsion.gamepay.core.jsonbean.ResponseEnvelope;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GearApi {
    @POST("/game-sdk/api/gear/conf")
    Call<ResponseEnvelope> fetchGearConfig(@Body RequestFormat body);
}
