/*
 * Retrofit interface with one call. uploadOrder POSTs a RequestFormat body to UPLOAD_ORDER_PATH
 * and returns a Call whose response is an EncryptResponseFormat.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OrderApi {

    @POST(ApiPaths.UPLOAD_ORDER_PATH)
    Call<EncryptResponseFormat> uploadOrder(@Body RequestFormat requestFormat);
}
