/*
 * Declares one POST call that sends a RequestEnvelope body to the gear-conf path.
 * ProductConfigManager enqueues it first when it syncs.
 */
package com.transsion.gamepay.core.api;

import com.transsion.gamepay.core.jsonbean.ApiResponse;
import com.transsion.gamepay.core.jsonbean.RequestEnvelope;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit API interface for gear configuration endpoint.
 */
public interface GearConfApi {
    @POST(ApiEndpoints.GEAR_CONF_PATH)
    Call<ApiResponse> fetchGearConf(@Body RequestEnvelope request);
}
