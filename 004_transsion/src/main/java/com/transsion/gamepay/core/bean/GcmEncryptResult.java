/*
 * Holds what RequestSigner.sign returns: the envelope to send, plus the plain key and IV bytes.
 * ProductConfigManager hands the key and IV to the ApiCallback of the same request.
 */
package com.transsion.gamepay.core.bean;

import androidx.annotation.NonNull;

import com.transsion.gamepay.core.jsonbean.RequestEnvelope;

import java.util.Arrays;

public class GcmEncryptResult {
    public final RequestEnvelope requestFormat;
    public final byte[] clearKey;
    public final byte[] clearIv;

    public GcmEncryptResult(RequestEnvelope requestFormat, byte[] clearKey, byte[] clearIv) {
        this.requestFormat = requestFormat;
        this.clearKey = clearKey;
        this.clearIv = clearIv;
    }

    /**
     * Prints the envelope and every byte of the key and IV in full.
     */
    @NonNull
    @Override
    public String toString() {
        return "GcmEncryptResult{" +
                "requestFormat=" + requestFormat +
                ", clearKey=" + Arrays.toString(clearKey) +
                ", clearIv=" + Arrays.toString(clearIv) +
                '}';
    }
}
