package com.transsion.gamepay.core.api;

import com.transsion.gamepay.core.jsonbean.ApiResponse;
import com.transsion.gamepay.core.jsonbean.RequestEnvelope;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit API interface for login endpoint in GameSDK module.
 */
public interface LoginApi {
    /**
     * Posts the caller-built RequestEnvelope to the login path; the reply is always read as a
     * generic ApiResponse.
     */
    @POST(ApiEndpoints.LOGIN_PATH)
    Call<ApiResponse> login(@Body RequestEnvelope request);
}
