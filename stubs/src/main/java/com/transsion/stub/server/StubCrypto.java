/*
 * Stand-in for the game SDK backend, which can't be had here: the server side of the envelope
 * crypto (RSA-unwrapped AES keys, AES-GCM params and results) and the stand-in's own RSA key pair.
 */
package com.transsion.stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES: "AES/GCM/NoPadding", 128-bit tag, Base64 text. RSA: "RSA/ECB/PKCS1Padding" with the private
 * key of stub-server-key.properties.
 */
public class StubCrypto {

    public static final String KEY_FILE = "stub-server-key.properties";

    private final PrivateKey privateKey;
    private final String publicKeyBase64;

    private StubCrypto(PrivateKey privateKey, String publicKeyBase64) {
        this.privateKey = privateKey;
        this.publicKeyBase64 = publicKeyBase64;
    }

    /** Loads the key pair from the key file on the class path. */
    public static StubCrypto load() throws IOException, GeneralSecurityException {
        Properties properties = new Properties();
        InputStream in = StubCrypto.class.getClassLoader().getResourceAsStream(KEY_FILE);
        if (in == null) {
            throw new IOException(KEY_FILE + " not on the class path");
        }
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        byte[] pkcs8 = Base64.getDecoder().decode(properties.getProperty("privateKey").trim());
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        return new StubCrypto(key, properties.getProperty("publicKey").trim());
    }

    /** Base64 of the X.509 public key, as the game's manifest gives it to the client. */
    public String publicKey() {
        return publicKeyBase64;
    }

    /** Raw bytes of a wrapped key or iv: Base64 of RSA-encrypt(bytes). */
    public byte[] unwrap(String wrapped) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(Base64.getDecoder().decode(wrapped));
    }

    public static String decryptAes(String text, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    public static String encryptAes(String plain, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}
