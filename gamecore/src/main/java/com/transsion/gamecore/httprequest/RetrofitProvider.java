/*
 * Creates Retrofit instances on one of two OkHttp clients that each provider builds lazily and
 * keeps: requireAuth true picks the client made with body logging, false the one without.
 * Subclasses add interceptors by overriding interceptors(), which is read when each client is
 * first built. Retrofit delivers callbacks on GameCoreInitializer's executor.
 */
package com.transsion.gamecore.httprequest;

import androidx.annotation.NonNull;

import com.transsion.gamecore.GameCoreInitializer;

import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {
    private OkHttpClient authClient;
    private OkHttpClient plainClient;

    // client with body logging
    private OkHttpClient getAuthClient() {
        // Built on first use and reused by later calls on this provider.
        if (authClient == null) {
            authClient = OkHttpClientFactory.create(interceptors(), true);
        }
        return authClient;
    }

    // plain client
    private OkHttpClient getPlainClient() {
        if (plainClient == null) {
            plainClient = OkHttpClientFactory.create(interceptors(), false);
        }
        return plainClient;
    }

    /**
     * Extension point to add app specific interceptors
     *
     * @return list of interceptor
     */
    protected List<Interceptor> interceptors() {
        return Collections.emptyList();
    }

    public Retrofit createRetrofit(@NonNull String baseUrl, boolean requireAuth) {
        OkHttpClient client = requireAuth ? getAuthClient() : getPlainClient();

        // A new Retrofit is built on every call and only the client is shared; the Gson converter
        // maps bodies to and from JSON.
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .callbackExecutor(GameCoreInitializer.get().executor)
                .client(client)
                .build();
    }

}
