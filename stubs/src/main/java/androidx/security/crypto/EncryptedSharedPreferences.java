package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Stand-in for Jetpack Security's EncryptedSharedPreferences (androidx.security:security-crypto),
 * which is not served here: it hands out the app's plain SharedPreferences file of that name, so
 * keys and values are stored unencrypted.
 */
public final class EncryptedSharedPreferences {

    public enum PrefKeyEncryptionScheme {AES256_SIV}

    public enum PrefValueEncryptionScheme {AES256_GCM}

    private EncryptedSharedPreferences() {
    }

    public static SharedPreferences create(String fileName, String masterKeyAlias, Context context,
                                           PrefKeyEncryptionScheme keyScheme,
                                           PrefValueEncryptionScheme valueScheme)
            throws GeneralSecurityException, IOException {
        // The alias and both schemes are ignored and nothing is thrown, whereas the library uses
        // them to encrypt every key and value.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
