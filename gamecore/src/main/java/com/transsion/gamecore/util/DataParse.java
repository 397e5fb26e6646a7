/*
 * Builds encrypted request bodies and decrypts replies by pairing Gson with CryptoUtils. A request
 * turns the data into JSON and encrypts it under a one-use AES key and IV, which travel
 * RSA-wrapped as decrypt. It can also add a second wrapped pair as encrypt. The caller keeps that
 * second pair in clear and later hands it to decryptAndParse. Every public entry point that needs
 * the server key returns null when the key is missing. roundTrip runs the same path against a
 * local key pair.
 */
package com.transsion.gamecore.util;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.Key;
import com.transsion.gamecore.bean.RequestFormat;

import java.lang.reflect.Type;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

public class DataParse {
    private static final String TAG = DataParse.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final Gson gson = new Gson();

    /**
     * Set only by roundTrip, and held for the life of the process once it is created.
     */
    private static KeyPair keyPair;

    /**
     * Encrypts data and also creates a fresh key and IV for the response.
     */
    public static GcmEncryptResult requestFormat(Object data) {
        return requestFormat(data, true);
    }

    /**
     * Returns null when no public key is available.
     */
    public static GcmEncryptResult requestFormat(Object data, boolean createKeyIv) {
        PublicKey publicKey = CryptoUtils.getPublicKey();
        return publicKey == null ? null : encryptPayload(data, publicKey, createKeyIv);
    }

    /**
     * Sends only an RSA-wrapped key and IV; the clear values travel back in the result.
     */
    public static GcmEncryptResult generatorResponseSecureKey() {
        PublicKey publicKey = CryptoUtils.getPublicKey();
        if (publicKey == null) {
            return null;
        }
        Pair<byte[], byte[]> keyIv = CryptoUtils.generateKeyAndIv();
        // The key and the IV are wrapped one at a time, giving two separate RSA blocks.
        String encodedEncryptedKey = CryptoUtils.encryptRsa(keyIv.first, publicKey);
        String encodedEncryptedIv = CryptoUtils.encryptRsa(keyIv.second, publicKey);

        RequestFormat format = new RequestFormat();
        format.encrypt = new Key(encodedEncryptedKey, encodedEncryptedIv);

        // The caller keeps these clear bytes. They are the only copy able to decrypt what comes
        // back.
        return new GcmEncryptResult(format, keyIv.first, keyIv.second);
    }

    /**
     * Uses two independent key/IV pairs: one encrypts the JSON params and is sent wrapped as
     * decrypt; the other is sent wrapped as encrypt and kept in clear in the result. With null
     * data, params and decrypt stay null.
     */
    private static GcmEncryptResult encryptPayload(Object data, @NonNull PublicKey publicKey, boolean createKeyIv) {
        // Gson runs with its default settings, so null fields are left out of the JSON.
        String json = data != null ? gson.toJson(data) : null;

        String params = null;
        Key decrypt = null;

        if (json != null) {
            Pair<byte[], byte[]> dataKeyIv = CryptoUtils.generateKeyAndIv();
            params = CryptoUtils.encryptAes(json, dataKeyIv.first, dataKeyIv.second);

            String encodedEncryptedKey = CryptoUtils.encryptRsa(dataKeyIv.first, publicKey);
            String encodedEncryptedIv = CryptoUtils.encryptRsa(dataKeyIv.second, publicKey);
            // The two wrap calls above must run before the arrays are zeroed below, or the wrapped
            // values would hold zeros. The name decrypt fits the receiver, which unwraps this pair
            // to decrypt params, as roundTrip does.
            decrypt = new Key(encodedEncryptedKey, encodedEncryptedIv);

            // The data key and IV are zeroed once wrapped; only the encrypt pair survives in the
            // result.
            Arrays.fill(dataKeyIv.first, (byte) 0);
            Arrays.fill(dataKeyIv.second, (byte) 0);
        }

        Key encrypt = null;
        Pair<byte[], byte[]> keyIv = null;
        // When createKeyIv is false, encrypt stays null and the result carries a null key and IV,
        // so that result can't be used with decryptAndParse.
        if (createKeyIv) {
            keyIv = CryptoUtils.generateKeyAndIv();

            String encodedEncryptedKey = CryptoUtils.encryptRsa(keyIv.first, publicKey);
            String encodedEncryptedIv = CryptoUtils.encryptRsa(keyIv.second, publicKey);
            encrypt = new Key(encodedEncryptedKey, encodedEncryptedIv);
        }

        RequestFormat format = new RequestFormat();
        format.params = params;
        format.encrypt = encrypt;
        format.decrypt = decrypt;

        // Only the encrypt pair comes back in clear. The data pair now exists only in wrapped
        // form.
        return new GcmEncryptResult(format,
                keyIv == null ? null : keyIv.first,
                keyIv == null ? null : keyIv.second);
    }

    /**
     * key and iv are the clear values held in a GcmEncryptResult.
     */
    public static <T> T decryptAndParse(Type type, @NonNull String decrypt, byte[] key, byte[] iv) {
        // A mismatched key, IV or ciphertext surfaces as IllegalStateException from CryptoUtils.
        // The JSON text null parses to a null result.
        String result = CryptoUtils.decryptAes(decrypt, key, iv);
        return gson.fromJson(result, type);
    }

    // Round-trips the bean through encryption with a locally generated key pair.
    public static void roundTrip(@NonNull Object bean) {
        // Generated once, then reused by later calls.
        if (keyPair == null) {
            keyPair = CryptoUtils.generateKeyPair();
        }

        // encryptPayload is called directly so the local public key stands in for the meta-data
        // key.
        GcmEncryptResult encryptResult = encryptPayload(bean, keyPair.getPublic(), true);
        PrivateKey privateKey = keyPair.getPrivate();

        RequestFormat requestFormat = encryptResult.requestFormat;
        // decrypt is set here because a non-null bean always produces JSON.
        byte[] encryptKey = CryptoUtils.decryptRsa(requestFormat.decrypt.key, privateKey);
        byte[] encryptIv = CryptoUtils.decryptRsa(requestFormat.decrypt.iv, privateKey);

        // The plaintext is discarded. The call only proves that decryption works, and it throws
        // IllegalStateException if it does not.
        CryptoUtils.decryptAes(requestFormat.params, encryptKey, encryptIv);
    }
}
