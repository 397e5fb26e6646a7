package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.jsonbean.RequestFormat;
import com.transsion.gamepay.core.jsonbean.ResponseEnvelope;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service that posts the login request body and returns the response envelope.
 */
public interface LoginApi {
    @POST("/game-sdk/api/login")
    Call<ResponseEnvelope> login(@Body RequestFormat body);
}
