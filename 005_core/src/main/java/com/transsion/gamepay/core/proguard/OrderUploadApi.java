/*
 * Retrofit interface that posts a RequestFormat body to the order-upload path and returns an
 * unexecuted Call, which the caller must execute or enqueue.
 */
package com.transsion.gamepay.core.proguard;

import com.transsion.gamepay.core.jsonbean.RequestFormat;
import com.transsion.gamepay.core.jsonbean.ResponseEnvelope;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface OrderUploadApi {
    @POST(UrlConstants.ORDER_UPLOAD_PATH)
    Call<ResponseEnvelope> uploadOrder(@Body RequestFormat requestFormat);
}
