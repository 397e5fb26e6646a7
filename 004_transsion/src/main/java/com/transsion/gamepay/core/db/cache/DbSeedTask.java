package com.transsion.gamepay.core.db.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.transsion.gamepay.core.AdConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 从 assets 读取初始数据并写入数据库的任务
 */
public class DbSeedTask<T> implements Runnable {
    private static final String TAG = "DbInitRunnable";
    private static final boolean DEBUG = false;

    private final DbSeedSource<T> source;

    public DbSeedTask(DbSeedSource<T> source) {
        this.source = source;
    }

    /**
     * Seeding runs only when some count is zero or less. If every count is positive, the task
     * returns without touching the assets.
     */
    private void seedFromAssets() {
        // 先判断数据库有没有缓存数据，任一计数为空才需要初始化
        boolean needInit = false;
        for (int count : source.getCounts()) {
            if (count <= 0) {
                needInit = true;
                break;
            }
        }
        if (!needInit) {
            return;
        }

        final String assetName = source.getAssetName();

        Context context = AdConfig.getGameInitializer().context;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the asset is missing or cannot be opened, the task ends here and nothing is written.
        if (is == null) {
            return;
        }

        InputStreamReader reader = null;
        T t = null;
        try {
            reader = new InputStreamReader(is);
            Gson gson = new Gson();
            // Gson is given the source's full generic Type, so list elements are built as the
            // declared element class rather than as generic maps.
            t = gson.fromJson(reader, source.getType());
        } catch (JsonSyntaxException je) {
            je.printStackTrace();
        } finally {
            try {
                reader.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Malformed JSON or an empty asset leaves t null, and onLoaded is then skipped.
        if (t == null) return;
        source.onLoaded(t);
    }

    @Override
    public void run() {
        seedFromAssets();
    }
}
