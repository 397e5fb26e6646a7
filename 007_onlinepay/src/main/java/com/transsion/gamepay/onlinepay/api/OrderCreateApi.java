/*
 * Retrofit interface that POSTs an encrypted request to the order-create path and returns a call
 * for the encrypted reply.
 */
package com.transsion.gamepay.onlinepay.api;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OrderCreateApi {

    @POST("/game-sdk/api/v2/order/create")
    Call<EncryptResponseFormat> createOrder(@Body RequestFormat requestFormat);
}
