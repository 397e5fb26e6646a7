/*
 * Builds Retrofit service proxies against the host that HostEnv picks at call time, so an env
 * change applies to every service created afterwards.
 */
package com.transsion.gamecore.httprequest;

import retrofit2.Retrofit;

public class RetrofitHelper {

    /**
     * The shared default provider that create(Class) passes on.
     */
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
        Retrofit retrofit = provider.createRetrofit(HostEnv.getHost(), false);
        return retrofit.create(service);
    }
}
