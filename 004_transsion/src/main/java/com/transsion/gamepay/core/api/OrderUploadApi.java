/*
 * Declares one POST call that sends a RequestEnvelope body to the order upload path. The
 * ApiResponse Call it returns can be executed or enqueued.
 */
package com.transsion.gamepay.core.api;

import com.transsion.gamepay.core.jsonbean.ApiResponse;
import com.transsion.gamepay.core.jsonbean.RequestEnvelope;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit API interface for order upload endpoint.
 */
public interface OrderUploadApi {
    @POST(ApiEndpoints.ORDER_UPLOAD_PATH)
    Call<ApiResponse> uploadOrder(@Body RequestEnvelope request);
}
