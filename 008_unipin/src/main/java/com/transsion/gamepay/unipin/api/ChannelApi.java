/*
 * Retrofit declaration that POSTs an encrypted request body to the channel-list endpoint and
 * returns the encrypted response format.
 */
package com.transsion.gamepay.unipin.api;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ChannelApi {

    @POST("/game-sdk/api/v2/game/channel-list")
    Call<EncryptResponseFormat> getChannelList(@Body RequestFormat requestFormat);
}
