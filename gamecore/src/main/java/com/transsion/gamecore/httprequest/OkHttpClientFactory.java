/*
 * Builds an OkHttpClient whose application interceptors run in the order they are added: the
 * caller's first, then a new HeaderInterceptor, then, in debug mode, a body logger. Connect and
 * read timeouts are 20 seconds each.
 */
package com.transsion.gamecore.httprequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Factory of creating a OkHttpClient instance.
 */
class OkHttpClientFactory {

    static OkHttpClient create(List<Interceptor> interceptors, boolean debug) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (interceptors != null && interceptors.size() > 0) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        // Each client gets its own HeaderInterceptor, so the metadata lookup runs once per client.
        builder.addInterceptor(headerInterceptor());

        if (debug) {
            // Added last, so the logged request already carries the common headers added before
            // it.
            builder.addInterceptor(loggingInterceptor());
        }

        builder.connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS);

        return builder.build();
    }

    private static HttpLoggingInterceptor loggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return loggingInterceptor;
    }

    private static Interceptor headerInterceptor() {
        return new HeaderInterceptor();
    }
}
