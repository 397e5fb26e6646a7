/*
 * Adds shared headers to every OkHttp request: a fixed SDK version, the host app's package name
 * and an aries version when the app's manifest metadata provides one. The version is read once per
 * interceptor, lazily on the first request, under double-checked locking, and then reused. The
 * package name is captured at construction, so GameCoreInitializer must already hold its
 * application by then.
 */
package com.transsion.gamecore.httprequest;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.transsion.gamecore.GameCoreInitializer;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 只用来设置公共的header
 */
public class HeaderInterceptor implements Interceptor {

    private static final boolean DEBUG = false;
    private static final String TAG = HeaderInterceptor.class.getSimpleName();

    /**
     * Stays null when the metadata bundle or entry is missing; it is written only inside the lock,
     * before initialized is set.
     */
    private String ariesVersion;
    private final String packageName = GameCoreInitializer.get().application.getPackageName();
    /**
     * Set once the lookup has run, whether or not a version was found, so a missing entry is not
     * looked up again. Volatile, so a thread that sees it set also sees ariesVersion.
     */
    private volatile boolean initialized;

    private void loadAriesVersion() {
        if (initialized) {
            return;
        }

        synchronized (this) {
            if (initialized) {
                return;
            }

            Application context = GameCoreInitializer.get().application;

            PackageManager pm = null;
            // A missing package leaves ariesVersion null; initialized is still set below, so the
            // lookup is never retried.
            try {
                pm = context.getPackageManager();
                Bundle bundle = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                if (bundle != null) {
                    ariesVersion = bundle.getString("tran_aries_sdk_version");
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            initialized = true;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        loadAriesVersion();

        Request request = chain.request();

        // addHeader appends, so a request that already has one of these names ends up with two
        // values.
        Request.Builder newBuilder = request.newBuilder()
                .addHeader("X-SdkVer", "1.0.1.0")
                .addHeader("X-PackageName", packageName);

        // Blank or whitespace-only values are skipped, so the header is sent only when it has
        // content.
        if (ariesVersion != null && ariesVersion.trim().length() > 0) {
            newBuilder.addHeader("X-AriesVer", ariesVersion);
        }

        Request newRequest = newBuilder.build();

        return chain.proceed(newRequest);
    }
}
