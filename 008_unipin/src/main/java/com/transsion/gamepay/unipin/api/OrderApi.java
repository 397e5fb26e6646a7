/*
 * Retrofit declaration that POSTs an encrypted request body to the order-create endpoint and
 * returns the encrypted response format.
 */
package com.transsion.gamepay.unipin.api;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OrderApi {

    @POST("/game-sdk/api/v2/order/create")
    Call<EncryptResponseFormat> createOrder(@Body RequestFormat requestFormat);
}
