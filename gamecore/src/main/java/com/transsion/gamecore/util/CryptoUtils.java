/*
 * Wraps JCA ciphers for a hybrid scheme. A random 32-byte key and a 12-byte IV encrypt UTF-8 text
 * with a 128-bit GCM tag, and RSA then encrypts that key and IV separately. Every cipher goes
 * through run, which rethrows any GeneralSecurityException as IllegalStateException. All
 * ciphertext crosses the API as Base64 with no line breaks. generateKeyPair makes local RSA-2048
 * pairs for code that has no server key.
 */
package com.transsion.gamecore.util;

import android.util.Base64;
import android.util.Pair;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.httprequest.HostEnv;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM for payloads; RSA (PKCS#1) wraps the AES key and IV with the server's public key, which
 * the game's manifest meta-data SERVER_PUBLIC_KEY holds (Base64 X.509).
 */
public class CryptoUtils {
    /**
     * Holds the name of the meta-data entry, not the key itself. Tests swap the key by changing
     * that entry's value.
     */
    public static final String SERVER_PUBLIC_KEY = "com.transsion.gamecore.SERVER_PUBLIC_KEY";

    private static final String AES = "AES/GCM/NoPadding";
    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final int KEY_BYTES = 32;
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    /**
     * One shared instance feeds every key and IV.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Null when the game sets no server key or the key is malformed.
     */
    public static PublicKey getPublicKey() {
        String encoded = HostEnv.metaData(GameCoreInitializer.get().application, SERVER_PUBLIC_KEY);
        if (encoded == null) {
            return null;
        }
        try {
            return KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(encoded, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // Reached when Base64.decode rejects the text with IllegalArgumentException, or when
            // the decoded bytes are not an X.509 RSA public key.
            return null;
        }
    }

    public static Pair<byte[], byte[]> generateKeyAndIv() {
        // Each call makes new random bytes. GCM must never reuse an IV with the same key, so a
        // pair serves only one message.
        byte[] key = new byte[KEY_BYTES];
        byte[] iv = new byte[IV_BYTES];
        random.nextBytes(key);
        random.nextBytes(iv);
        return Pair.create(key, iv);
    }

    public static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 2048-bit modulus with PKCS#1 v1.5 padding can encrypt at most 256 - 11 = 245
            // bytes. That is ample for the 32-byte key or the 12-byte IV.
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encryptRsa(byte[] data, PublicKey publicKey) {
        // With a 2048-bit key, each result is 256 bytes, which is 344 Base64 characters, whatever
        // the input length.
        return encode(run(RSA, Cipher.ENCRYPT_MODE, publicKey, null, data));
    }

    public static byte[] decryptRsa(String data, PrivateKey privateKey) {
        return run(RSA, Cipher.DECRYPT_MODE, privateKey, null, Base64.decode(data, Base64.NO_WRAP));
    }

    public static String encryptAes(String text, byte[] key, byte[] iv) {
        // GCM appends the 16-byte tag, so n bytes of UTF-8 become n + 16 bytes before Base64
        // encoding.
        return encode(run(AES, Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(TAG_BITS, iv), text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decryptAes(String text, byte[] key, byte[] iv) {
        // doFinal checks the tag. A wrong key, a wrong IV or altered text throws
        // AEADBadTagException, which run rethrows as IllegalStateException.
        return new String(run(AES, Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(TAG_BITS, iv), Base64.decode(text, Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
    }

    private static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] run(String transformation, int mode, java.security.Key key,
                              GCMParameterSpec spec, byte[] data) {
        try {
            // A new Cipher is made for each call because Cipher objects hold state and are not
            // shared between threads.
            Cipher cipher = Cipher.getInstance(transformation);
            // Only the AES calls pass a spec. RSA uses the two-argument init.
            if (spec == null) {
                cipher.init(mode, key);
            } else {
                cipher.init(mode, key, spec);
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
