/*
 * A plain mutable holder for a wrapped key and iv pair as strings; toString includes both values
 * verbatim.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;

/**
 * An AES key and IV, each RSA-wrapped with the server's public key and Base64-encoded.
 */
public class Key {
    public String key;
    public String iv;

    public Key(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    @NonNull
    @Override
    public String toString() {
        return "Key{key='" + key + "', iv='" + iv + "'}";
    }
}
