/*
 * Retrofit interface whose single call POSTs a RequestFormat login body and returns the reply as
 * an EncryptResponseFormat.
 */
package com.transsion.gamecore.account;

import com.transsion.gamecore.bean.RequestFormat;
import com.transsion.gamecore.bean.EncryptResponseFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginApi {
    @POST("/game-sdk/api/login")
    Call<EncryptResponseFormat> login(@Body RequestFormat body);
}
