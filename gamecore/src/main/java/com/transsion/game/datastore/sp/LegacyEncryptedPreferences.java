/*
 * A SharedPreferences wrapper that stores values encrypted. Reads go through getString, which
 * decrypts the stored Base64 text; the typed getters parse that string and fall back to the
 * default when decryption or parsing fails. Writes go through EncryptingEditor, which encrypts
 * each value's string form and stores it as a string. CryptoHelper keeps a random 16-byte AES data
 * key in the same preferences file, wrapped with an RSA key pair that lives in the Android
 * KeyStore and is created on first use. Set-valued entries, getAll and change listeners throw
 * UnsupportedOperationException.
 */
package com.transsion.game.datastore.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.game.datastore.util.MD5Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * 兼容 < Android 6.0 的加密 SharedPreferences。
 * 数据使用 AES 加密，AES 密钥由 KeyStore 中的 RSA 密钥加密后存储在 SharedPreferences。
 */
public class LegacyEncryptedPreferences implements SharedPreferences {

    /**
     * The backing file holds both the encrypted values and the wrapped data key. Entries are read
     * here in raw form and then decrypted.
     */
    private final SharedPreferences prefs;
    private final Context context;
    /**
     * Passed to CryptoHelper so the data key is read from and stored in the same file as the
     * values.
     */
    private final String fileName;


    LegacyEncryptedPreferences(Context context, String name) {
        this.context = context;
        this.fileName = name;
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public Map<String, ?> getAll() {
        throw new UnsupportedOperationException();
    }

    @Override
    public @Nullable String getString(String key, @Nullable String defValue) {
        // Reads the raw Base64 ciphertext. A stored entry that fails to decrypt falls back to
        // defValue, just like a missing one.
        String value = prefs.getString(key, null);
        if (value == null) return defValue;
        String decrypted = CryptoHelper.aesDecrypt(context, fileName,value);
        return decrypted != null ? decrypted : defValue;
    }

    @Override
    public @Nullable Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getInt(String key, int defValue) {
        // Numbers are stored as decimal text. For example, putLong(k, 3000000000L) stores
        // "3000000000"; getInt(k, d) then fails in parseInt and returns d.
        String v = getString(key, null);
        if (v == null) return defValue;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public long getLong(String key, long defValue) {
        String v = getString(key, null);
        if (v == null) return defValue;
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public float getFloat(String key, float defValue) {
        String v = getString(key, null);
        if (v == null) return defValue;
        try {
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        String v = getString(key, null);
        if (v == null) return defValue;
        try {
            // parseBoolean returns true only for "true", ignoring case; any other decrypted text
            // gives false, not defValue.
            return Boolean.parseBoolean(v);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public boolean contains(String key) {
        // Checks the raw file, so it reports true for an entry whose ciphertext no longer
        // decrypts, even though getString would return the default.
        return prefs.contains(key);
    }

    @Override
    public Editor edit() {
        // Each call wraps a fresh editor from the backing file; pending changes stay in that
        // delegate until commit or apply.
        return new EncryptingEditor(context, prefs.edit(), fileName);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    // ==================== Editor 实现 ====================

    private static class EncryptingEditor implements Editor {

        private final Editor delegate;
        private final Context context;
        private final String fileName;
        /**
         * Set by clear(), which also drops the wrapped data key; commit() and apply() then put
         * the key back, since the values put after clear() are encrypted with it.
         */
        private boolean cleared;

        private EncryptingEditor(Context context, Editor delegate, String fileName) {
            this.context = context;
            this.delegate = delegate;
            this.fileName = fileName;
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            // A null value is passed through unencrypted, which on a standard SharedPreferences
            // editor removes the key.
            if (value == null) {
                delegate.putString(key, null);
                return this;
            }
            String encrypted = CryptoHelper.aesEncrypt(context, fileName,value.getBytes());
            // When encryption fails, the put is dropped without notice and the chain continues,
            // leaving any earlier value in place.
            if (encrypted == null) return this;
            delegate.putString(key, encrypted);
            return this;
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Editor putInt(String key, int value) {
            // Same scheme as putString: the decimal text is encrypted and stored as a string (42
            // becomes "42"), so getInt must parse it back.
            String encrypted = CryptoHelper.aesEncrypt(context, fileName,String.valueOf(value).getBytes());
            if (encrypted == null) return this;
            delegate.putString(key, encrypted);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            String encrypted = CryptoHelper.aesEncrypt(context,  fileName,String.valueOf(value).getBytes());
            if (encrypted == null) return this;
            delegate.putString(key, encrypted);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            String encrypted = CryptoHelper.aesEncrypt(context, fileName, String.valueOf(value).getBytes());
            if (encrypted == null) return this;
            delegate.putString(key, encrypted);
            return this;
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            String encrypted = CryptoHelper.aesEncrypt(context, fileName, String.valueOf(value).getBytes());
            if (encrypted == null) return this;
            delegate.putString(key, encrypted);
            return this;
        }

        @Override
        public Editor remove(String key) {
            // Removal needs no crypto because entry keys are stored in plain text.
            delegate.remove(key);
            return this;
        }

        @Override
        public Editor clear() {
            delegate.clear();
            cleared = true;
            return this;
        }

        /**
         * The data key is saved by its own apply() in getOrCreateDataKey; this editor only puts it
         * back after clear().
         */
        @Override
        public boolean commit() {
            keepDataKey();
            return delegate.commit();
        }

        @Override
        public void apply() {
            keepDataKey();
            delegate.apply();
        }

        private void keepDataKey() {
            // Without a clear(), this editor leaves the data key entry alone.
            if (!cleared) return;
            String dataKeyName = CryptoHelper.getDataKeyName();
            // Reads the file as it is now, before the pending clear takes effect. A
            // SharedPreferences editor applies clear before its puts, so putting the key again
            // here keeps it in the committed file.
            String dataKey = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(dataKeyName, null);
            if (dataKey != null) delegate.putString(dataKeyName, dataKey);
        }
    }

    // ==================== 加密工具类 ====================

    private static class CryptoHelper {
        private static final String ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore";
        private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
        private static final String AES_TRANSFORMATION = "AES/ECB/PKCS7Padding";
        /**
         * EncryptedSpUtil passes the same alias to EncryptedSharedPreferences on API
         * 23+.
         */
        static final String MASTER_KEY_ALIAS = "_androidx_security_master_key_";
        private static final String DATA_KEY_NAME = "EncryptSecureKey";

        /**
         * Returns the Android KeyStore, creating the RSA master pair under MASTER_KEY_ALIAS if it
         * is absent. Returns null when the store can't be loaded or key generation yields nothing.
         * Loading with null parameters is how the AndroidKeyStore provider is opened.
         */
        private static KeyStore loadKeyStore(Context context) {
            KeyStore loadedKeystore = null;

            try {
                loadedKeystore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);
                loadedKeystore.load(null);

            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (CertificateException | NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
            }

            if (loadedKeystore == null) {
                return null;
            }

            try {
                if (loadedKeystore.containsAlias(MASTER_KEY_ALIAS)) {
                    return loadedKeystore;
                }
                // Generating through the AndroidKeyStore provider stores the pair under the alias,
                // so the returned pair is only checked for null before the store is returned.
                KeyPair generatedKeyPair = generateMasterKeyPair(context);
                if (generatedKeyPair == null) {
                    return null;
                }
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }

            return loadedKeystore;
        }

        private static KeyPair generateMasterKeyPair(Context context) {
            KeyPairGenerator kpg = null;
            try {
                kpg = KeyPairGenerator.getInstance("RSA", ANDROID_KEYSTORE_PROVIDER);
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                e.printStackTrace();
            }
            if (kpg == null) {
                return null;
            }

            KeyPairGeneratorSpec spec;
            // The self-signed certificate is valid from now until 30 years later. The subject,
            // serial number and dates fill fields the spec builder requires.
            java.util.Calendar start = java.util.Calendar.getInstance();
            java.util.Calendar end = java.util.Calendar.getInstance();
            end.add(java.util.Calendar.YEAR, 30);
            spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(MASTER_KEY_ALIAS)
                    .setSubject(new X500Principal("CN=" + MASTER_KEY_ALIAS))
                    .setSerialNumber(java.math.BigInteger.TEN)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();

            try {
                kpg.initialize(spec);
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                return null;
            }
            return kpg.generateKeyPair();
        }

        private static byte[] rsaEncrypt(Context context, byte[] secret) throws Exception {
            KeyStore keyStore = loadKeyStore(context);
            if (keyStore == null) return null;

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)
                    keyStore.getEntry(MASTER_KEY_ALIAS, null);
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION, "AndroidOpenSSL");
            // Encryption uses the public key from the entry's certificate; only the matching
            // private key, used in rsaDecrypt, can unwrap the result.
            cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
            cipherOutputStream.write(secret);
            // Closing the stream runs the cipher's final step, so outputStream holds the complete
            // ciphertext only after close().
            cipherOutputStream.close();
            return outputStream.toByteArray();
        }

        private static byte[] rsaDecrypt(Context context, byte[] encrypted) throws Exception {
            KeyStore keyStore = loadKeyStore(context);
            if (keyStore == null) return null;

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)
                    keyStore.getEntry(MASTER_KEY_ALIAS, null);
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION, "AndroidOpenSSL");
            cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(encrypted), cipher);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            // Reads one byte at a time until -1 marks the end of the decrypted stream, then copies
            // the collected bytes into an array.
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for(int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }
            return bytes;
        }

        /**
         * On the first call for a file, it generates 16 random bytes (AES-128), wraps them with
         * RSA, stores the Base64 of the wrapped bytes under keyName and returns the raw key. Later
         * calls unwrap the stored copy, so every value in a file shares one data key.
         */
        private static Key getOrCreateDataKey(Context context, String sharedPreName, @NonNull String keyName) throws Exception {
            SharedPreferences securePreferences = context.getSharedPreferences(sharedPreName, Context.MODE_PRIVATE);
            String keyStr = securePreferences.getString(keyName, null);
            byte[] keyBytes;
            // A missing entry leads to a new random key, so values encrypted under an earlier key
            // can't be recovered by this class.
            if (keyStr == null) {
                keyBytes = new byte[16];
                new SecureRandom().nextBytes(keyBytes);
                byte[] encrypted = rsaEncrypt(context, keyBytes);
                byte[] secretKeyBase64Bytes = Base64.encode(encrypted, Base64.DEFAULT);
                securePreferences.edit().putString(keyName, new String(secretKeyBase64Bytes)).apply();
                return new SecretKeySpec(keyBytes, "AES");
            } else {
                byte[] secretKeyBase64Decrypted = Base64.decode(keyStr, Base64.DEFAULT);
                keyBytes = rsaDecrypt(context, secretKeyBase64Decrypted);
            }

            return new SecretKeySpec(keyBytes, "AES");
        }

        private static String getDataKeyName() {
            // The data key's entry name is derived by hashing a fixed string, and the entry lives
            // in the same file as the user values.
            return MD5Utils.md5(DATA_KEY_NAME);
        }

        private static String aesEncrypt(Context context, String sharedPreName, byte[] secretMessage) {
            String dataKeyName = getDataKeyName();
            byte[] encrypted = null;
            try {
                // Each call fetches the data key again through getOrCreateDataKey, which reads the
                // preferences and the KeyStore every time. Any failure is printed and turned into
                // a null result, which the editor treats as a dropped write.
                Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION, "BC");
                Key key = getOrCreateDataKey(context, sharedPreName, dataKeyName);
                cipher.init(Cipher.ENCRYPT_MODE, key);
                encrypted = cipher.doFinal(secretMessage);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Base64.DEFAULT inserts line breaks into long output; Base64.decode on the read side
            // accepts them.
            return encrypted == null ? null : Base64.encodeToString(encrypted, Base64.DEFAULT);
        }

        private static String aesDecrypt(Context context, String sharedPreName, String encrypted64Str) {
            if (encrypted64Str == null) {
                return null;
            }
            byte[] encrypted = Base64.decode(encrypted64Str, Base64.DEFAULT);
            // An empty stored string decodes to zero bytes and is treated as unreadable instead of
            // being passed to the cipher.
            if (encrypted == null || encrypted.length == 0) {
                return null;
            }

            byte[] decryptedText = null;
            String dataKeyName = getDataKeyName();
            try {
                Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION, "BC");
                Key key = getOrCreateDataKey(context, sharedPreName, dataKeyName);
                cipher.init(Cipher.DECRYPT_MODE, key);
                decryptedText = cipher.doFinal(encrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The plaintext bytes become a string in the platform default charset, mirroring
            // getBytes() on the write side.
            return decryptedText == null ? null : new String(decryptedText);
        }
    }
}
