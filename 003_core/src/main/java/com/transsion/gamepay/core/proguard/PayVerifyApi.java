/*
 * Retrofit service for order verification: one POST to ApiPaths.ORDER_QUERY_PATH with a
 * RequestFormat body, answered as an EncryptResponseFormat.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PayVerifyApi {

    /**
     * Returns a Retrofit Call that OrderVerifier enqueues asynchronously.
     */
    @POST(ApiPaths.ORDER_QUERY_PATH)
    Call<EncryptResponseFormat> verifyPayment(@Body RequestFormat requestFormat);
}
