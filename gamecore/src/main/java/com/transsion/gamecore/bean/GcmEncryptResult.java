/*
 * Immutable holder of a RequestFormat and two byte arrays; the fields are final, but the arrays
 * they point to can still be changed.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class GcmEncryptResult {
    public final RequestFormat requestFormat;
    public final byte[] clearKey;
    public final byte[] clearIv;

    public GcmEncryptResult(RequestFormat requestFormat, byte[] clearKey, byte[] clearIv) {
        this.requestFormat = requestFormat;
        this.clearKey = clearKey;
        this.clearIv = clearIv;
    }

    @NonNull
    @Override
    public String toString() {
        // Arrays.toString prints each byte as a signed number, and prints "null" for a null array.
        return "GcmEncryptResult{" +
                "requestFormat=" + requestFormat +
                ", clearKey=" + Arrays.toString(clearKey) +
                ", clearIv=" + Arrays.toString(clearIv) +
                '}';
    }
}
