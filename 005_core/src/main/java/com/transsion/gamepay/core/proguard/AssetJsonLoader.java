/*
 * Runnable that reads a bundled JSON asset with Gson and passes the parsed value to an
 * AssetConfigSource. The source supplies the version check, the asset name and the target type. It
 * gets onLoaded only when the asset opens and parses to a non-null value. I/O and syntax errors
 * are printed and end the run quietly.
 */
package com.transsion.gamepay.core.proguard;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.transsion.gamepay.core.GameInitializerProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetJsonLoader<T> implements Runnable {
    private static final String TAG = "DbInitRunnable";
    private static final boolean DEBUG = false;

    private final AssetConfigSource<T> source;

    public AssetJsonLoader(AssetConfigSource<T> source) {
        this.source = source;
    }

    private void loadAssetIntoDb() {
        int[] requiredVersions = source.getRequiredVersions();
        boolean shouldLoad = false;
        // Loads only if at least one required version is zero or negative: {3, 0} loads, while {3,
        // 5} and an empty array do not.
        int len = requiredVersions.length;
        for (int i = 0; i < len; i++) {
            int version = requiredVersions[i];
            if (version <= 0) {
                shouldLoad = true;
                break;
            }
        }

        if (!shouldLoad) return;

        String assetName = source.getAssetName();

        InputStream inputStream = null;
        Context context = GameInitializerProvider.get().application;
        try {
            inputStream = context.getAssets().open(assetName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (inputStream == null) {
            return;
        }

        InputStreamReader reader = null;
        T data = null;

        try {
            reader = new InputStreamReader(inputStream);
            Gson gson = new Gson();
            data = gson.fromJson(reader, source.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed directly too, so it is released even when the reader was never
            // created.
            try {
                if (reader != null) reader.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (data == null) return;

        source.onLoaded(data);
    }

    @Override
    public void run() {
        loadAssetIntoDb();
    }
}
