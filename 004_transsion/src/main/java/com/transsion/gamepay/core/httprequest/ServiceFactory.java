package com.transsion.gamepay.core.httprequest;

import com.transsion.gamepay.core.api.ApiEndpoints;

import retrofit2.Retrofit;

public class ServiceFactory {

    public static final RetrofitProvider retrofitProvider = new RetrofitProvider();

    /**
     * Instantiates a new service using the default provider.
     * @param clz the Class.
     * @param <T> class type.
     * @return the service object.
     */
    public static <T> T create(Class<T> clz) {
        return create(retrofitProvider, clz);
    }


    public static <T> T create(RetrofitProvider provider, Class<T> service) {
        // requireAuth is false, so this is always the plain client without body logging. Each call
        // builds a new Retrofit but reuses the provider's cached client.
        Retrofit retrofit = provider.createRetrofit(ApiEndpoints.BASE_URL, false);
        return retrofit.create(service);
    }
}
