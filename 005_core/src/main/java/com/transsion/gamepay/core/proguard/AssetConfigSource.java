package com.transsion.gamepay.core.proguard;

import androidx.annotation.NonNull;

import java.lang.reflect.Type;

/**
 * Describes a JSON asset that AssetJsonLoader parses as getType and hands to onLoaded.
 */
public interface AssetConfigSource<T> {
    @NonNull
    int[] getRequiredVersions();

    @NonNull
    String getAssetName();

    @NonNull
    Type getType();

    void onLoaded(@NonNull T data);
}
