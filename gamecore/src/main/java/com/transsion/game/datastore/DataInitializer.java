/*
 * Fills database tables from a JSON file in assets, in the background, when they are empty.
 * Builder collects one task per pair of DAO class and DbInit, and init queues each task on
 * gamecore's executor. Each task fetches its DAO through DbHelper.dao, injects it, reads the
 * counts, parses the asset with Gson into the type DbInit gives, and passes the result to
 * insertToDb. GameCoreInitializer must be initialized first, since init and the DAO lookup both go
 * through get().
 */
package com.transsion.game.datastore;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.transsion.game.datastore.cache.DbInit;
import com.transsion.gamecore.GameCoreInitializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 从 assets 读取初始数据并写入数据库的任务
 */
public class DataInitializer<T> implements Runnable {
    private static final String TAG = "DbInitRunnable";
    private static final boolean DEBUG = false;

    /**
     * Stored with the DAO type widened to Object so it can take the untyped result of
     * DbHelper.dao; a daoClass that does not match the DbInit's DAO type only fails, with a
     * ClassCastException, when injectDao runs on the executor.
     */
    private final DbInit<T, Object> source;
    private final Class<?> daoClass;
    private final Context context;

    @SuppressWarnings("unchecked")
    public DataInitializer(Context context, Class<?> daoClass, DbInit<T, ?> source) {
        this.context = context;
        this.daoClass = daoClass;
        this.source = (DbInit<T, Object>) source;
    }

    /**
     * Seeds on gamecore's executor, where the database may be opened.
     */
    public static void init(Builder builder) {
        // Whether the tasks run one by one or at the same time depends on the executor, so no
        // table's seeding can count on another table already being filled.
        for (DataInitializer<?> task : builder.tasks) {
            GameCoreInitializer.get().executor.execute(task);
        }
    }

    /**
     * Seeding runs only when some count is zero or less. If every count is positive, the task
     * returns without touching the assets.
     */
    private void seedFromAssets() {
        // An unsupported daoClass makes DbHelper.dao throw IllegalArgumentException here, on the
        // executor thread.
        source.injectDao(DbHelper.dao(daoClass));
        // 先判断数据库有没有缓存数据，任一计数为空才需要初始化
        boolean needInit = false;
        // For example, counts {5, 0} lead to seeding and counts {5, 3} return early; an empty
        // array also returns early, because no count is zero or less.
        for (int count : source.getCounts()) {
            if (count <= 0) {
                needInit = true;
                break;
            }
        }
        if (!needInit) {
            return;
        }

        final String assetName = source.getAssetsFileName();

        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
        } catch (IOException e) {
            // The IOException is only printed, so is stays null and the check below ends the task.
            e.printStackTrace();
        }
        // If the asset is missing or cannot be opened, the task ends here and nothing is written.
        if (is == null) {
            return;
        }

        InputStreamReader reader = null;
        T data = null;
        try {
            reader = new InputStreamReader(is);
            Gson gson = new Gson();
            // Gson is given the source's full generic Type, so list elements are built as the
            // declared element class rather than as generic maps.
            data = gson.fromJson(reader, source.getDataType());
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

        // Malformed JSON or an empty asset leaves data null, and insertToDb is then skipped.
        if (data == null) return;
        // insertToDb runs on the executor thread; the DbInit decides how the parsed data turns
        // into rows.
        source.insertToDb(data);
    }

    @Override
    public void run() {
        seedFromAssets();
    }

    /**
     * Collects tasks and does not run any of them; nothing is seeded until the builder is passed
     * to DataInitializer.init.
     */
    public static class Builder {
        private final Application application;
        private final List<DataInitializer<?>> tasks = new ArrayList<>();

        public Builder(Application application) {
            this.application = application;
        }

        /**
         * The type parameter D ties daoClass to the DAO type of dbInit at compile time. Adding the
         * same pair twice queues two tasks.
         */
        public <D> Builder addDbInit(Class<D> daoClass, DbInit<?, D> dbInit) {
            tasks.add(new DataInitializer<>(application, daoClass, dbInit));
            return this;
        }
    }
}
