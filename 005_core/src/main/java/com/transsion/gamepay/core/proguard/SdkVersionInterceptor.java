/*
 * OkHttp interceptor that tags every outgoing request with a fixed SDK version header and the
 * app's package name. It also adds a further version header when the manifest meta-data provides
 * one. That meta-data lookup happens once, lazily, on the first intercepted request.
 */
package com.transsion.gamepay.core.proguard;

import android.app.Application;
import android.content.pm.PackageManager;

import com.transsion.gamepay.core.GameInitializerProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** 给请求添加sdk版本号和包名 */
public class SdkVersionInterceptor implements Interceptor {
    private static final boolean DEBUG = false;
    private static final String TAG = SdkVersionInterceptor.class.getSimpleName();
    private final String packageName;
    private String sdkVersion;
    private volatile boolean initialized;

    public SdkVersionInterceptor() {
        // Reads the application from GameInitializerProvider at construction, so the provider must
        // already hold it when this interceptor is created.
        packageName = GameInitializerProvider.get().application.getPackageName();
    }

    private void loadSdkVersion() {
        // Double-checked locking: the volatile flag makes sdkVersion, which is written before the
        // flag, visible to threads that skip the lock.
        if (initialized) return;
        synchronized (this) {
            if (initialized) return;
            Application application = GameInitializerProvider.get().application;
            try {
                sdkVersion = application.getPackageManager()
                        .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.getString("tran_aries_sdk_version");
            } catch (PackageManager.NameNotFoundException e) {
            }
            // Set even after NameNotFoundException, so a failed lookup is not retried and
            // sdkVersion stays null.
            initialized = true;
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        loadSdkVersion();
        Request.Builder builder = chain.request().newBuilder()
                .addHeader("X-SdkVer", "1.0.0.0")
                .addHeader("X-PackageName", packageName);
        // A null or blank version leaves out X-AriesVer rather than sending an empty header.
        if (sdkVersion != null && sdkVersion.trim().length() > 0) {
            builder.addHeader("X-AriesVer", sdkVersion);
        }
        return chain.proceed(builder.build());
    }
}
