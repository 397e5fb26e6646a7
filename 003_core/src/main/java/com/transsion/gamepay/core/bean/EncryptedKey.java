/*
 * Immutable holder pairing a non-null key string with a non-null iv string, both fixed by the
 * constructor.
 */
package com.transsion.gamepay.core.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class EncryptedKey {

    @NonNull
    public final String key;

    @NonNull
    public final String iv;

    public EncryptedKey(@NonNull String key, @NonNull String iv) {
        this.key = key;
        this.iv = iv;
    }
}
