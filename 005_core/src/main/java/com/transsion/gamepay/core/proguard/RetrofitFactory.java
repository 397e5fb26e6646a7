/*
 * Builds Retrofit instances that share one of two lazily created OkHttp clients, one with body
 * logging and one without, both cached on this factory instance. Subclasses can override
 * getInterceptors to add interceptors; it is read once per client, when that client is first
 * built.
 */
package com.transsion.gamepay.core.proguard;

import androidx.annotation.NonNull;

import com.transsion.gamepay.core.GameInitializerProvider;

import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    private OkHttpClient getLoggingClient() {
        OkHttpClient client = loggingClient;
        if (client == null) {
            loggingClient = client = HttpClientFactory.createClient(getInterceptors(), true);
        }
        return client;
    }

    private OkHttpClient getPlainClient() {
        OkHttpClient client = plainClient;
        if (client == null) {
            plainClient = client = HttpClientFactory.createClient(getInterceptors(), false);
        }
        return client;
    }

    protected List<Interceptor> getInterceptors() {
        return Collections.emptyList();
    }

    /**
     * A new Retrofit is built per call, but the client is reused; responses are converted with
     * Gson and callbacks are delivered on the provider's executor.
     */
    public Retrofit createRetrofit(@NonNull String baseUrl, boolean isLogging) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .callbackExecutor(GameInitializerProvider.get().executor)
                .client(isLogging ? getLoggingClient() : getPlainClient())
                .build();
    }

    private OkHttpClient loggingClient;
    private OkHttpClient plainClient;
}
