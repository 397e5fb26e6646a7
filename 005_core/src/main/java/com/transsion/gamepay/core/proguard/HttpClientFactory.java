/*
 * Builds OkHttp clients with caller interceptors, the SDK version interceptor and optional body
 * logging, each with 20-second connect and read timeouts.
 */
package com.transsion.gamepay.core.proguard;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

class HttpClientFactory {
    static OkHttpClient createClient(List<Interceptor> customInterceptors, boolean logging) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Caller interceptors run first, then SdkVersionInterceptor, then logging last, so the log
        // shows the request after every earlier interceptor has changed it; a null or empty list
        // adds nothing.
        if (customInterceptors != null && customInterceptors.size() > 0) {
            for (Interceptor interceptor : customInterceptors) {
                builder.addInterceptor(interceptor);
            }
        }

        builder.addInterceptor(createInterceptor());

        if (logging) {
            builder.addInterceptor(createLoggingInterceptor());
        }

        builder.connectTimeout(20_000, TimeUnit.MILLISECONDS)
                .readTimeout(20_000, TimeUnit.MILLISECONDS);

        return builder.build();
    }

    private static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return loggingInterceptor;
    }

    private static Interceptor createInterceptor() {
        return new SdkVersionInterceptor();
    }
}
