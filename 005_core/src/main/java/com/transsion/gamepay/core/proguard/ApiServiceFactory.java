/*
 * Creates Retrofit service proxies against UrlConstants.API_BASE_URL, by default through one
 * shared RetrofitFactory; the false flag selects that factory's cached non-logging client.
 */
package com.transsion.gamepay.core.proguard;

import retrofit2.Retrofit;

public class ApiServiceFactory {
    public static final RetrofitFactory retrofitFactory = new RetrofitFactory();

    public static <T> T createService(Class<T> clazz) {
        return createService(retrofitFactory, clazz);
    }

    public static <T> T createService(RetrofitFactory factory, Class<T> clazz) {
        Retrofit retrofit = factory.createRetrofit(UrlConstants.API_BASE_URL, false);
        return retrofit.create(clazz);
    }
}
