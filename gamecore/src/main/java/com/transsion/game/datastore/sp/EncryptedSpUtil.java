/*
 * Returns the SDK's encrypted SharedPreferences and chooses the implementation by API level. Below
 * API 23 it uses LegacyEncryptedPreferences; from API 23 on it uses Jetpack Security, and it falls
 * back to NoOpSharedPreferences if creating that fails. Callers always get the plain
 * SharedPreferences type back. The application comes from GameCoreInitializer.
 */
package com.transsion.game.datastore.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.security.crypto.EncryptedSharedPreferences;

import com.transsion.gamecore.GameCoreInitializer;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * 统一的安全 SharedPreferences 提供器
 *
 * - Android 6.0+  : 使用 EncryptedSharedPreferences（Jetpack Security）
 * - Android 6.0-  : 使用自研 LegacyEncryptedPreferences（RSA + AES）
 *
 * 上层只需要用 SharedPreferences 类型接，不用关心底层。
 */
public class EncryptedSpUtil {

    /**
     * Both implementations use this file name.
     */
    private static final String PREFS_NAME = "gamepay_security_config";

    /** 获取 SDK 保存的应用 Context */
    private static Context getAppContext() {
        // Requires GameCoreInitializer to be initialized before the first call.
        return GameCoreInitializer.get().application;
    }

    /**
     * 统一入口：拿到一个安全的 SharedPreferences。
     * - 高版本用 EncryptedSharedPreferences
     * - 旧系统用你自己实现的 LegacyEncryptedPreferences
     */
    @NonNull
    public static SharedPreferences getSecuritySp() {
        // Fails with the NullPointerException from GameCoreInitializer.get() if the SDK has not
        // been initialized.
        Context context = getAppContext();

        // Jetpack Security's EncryptedSharedPreferences needs API 23 (M) or later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Android 6.0 以下，走你自研的加密实现
            return new LegacyEncryptedPreferences(context, PREFS_NAME);
        }

        // Each call builds a new instance. Callers that need change listeners must get them from
        // this path, because the legacy implementation throws on registration.
        try {
            // Android 6.0+ 官方方案：Jetpack Security EncryptedSharedPreferences
            return EncryptedSharedPreferences.create(
                    PREFS_NAME,
                    "_androidx_security_master_key_",
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            // The exception is only printed; callers get back an object of the same type and
            // cannot tell that the fallback was used.
            e.printStackTrace();
            // 防止崩溃，兜底返回一个无操作实现
            return new NoOpSharedPreferences();
        }
    }
}
