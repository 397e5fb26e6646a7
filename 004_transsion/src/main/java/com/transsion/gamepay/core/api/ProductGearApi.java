/*
 * Declares one POST call that sends a RequestEnvelope body to the product-gear path.
 * ProductConfigManager enqueues it only after the gear-conf call has handled its result.
 */
package com.transsion.gamepay.core.api;

import com.transsion.gamepay.core.jsonbean.ApiResponse;
import com.transsion.gamepay.core.jsonbean.RequestEnvelope;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit API interface for product gear endpoint.
 */
public interface ProductGearApi {
    @POST(ApiEndpoints.PRODUCT_GEAR_PATH)
    Call<ApiResponse> fetchProductGear(@Body RequestEnvelope request);
}
