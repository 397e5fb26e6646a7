/*
 * Holds the process-wide settings of the payment SDK and starts the parts it depends on. init
 * builds one PayInitializer from a Builder under double-checked locking on the volatile instance.
 * It then initializes the game core with the same application, key, executor and handler,
 * registers the two local database initializers, and queues a task that adds the event observer,
 * reports game init and syncs product config. Once instance is set, later init calls return at
 * once, even with a different builder. Other code reads the settings through getInstance, which
 * throws until init has run.
 */
package com.transsion.gamepay.core;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.game.datastore.DataInitializer;
import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.SdkManager;
import com.transsion.gamecore.SdkVersion;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamepay.core.proguard.BaseConfigDbInitializer;
import com.transsion.gamepay.core.proguard.GameConfigDbInitializer;
import com.transsion.gamepay.core.proguard.GameSdkEventReporter;
import com.transsion.gamepay.core.proguard.SdkEventReporter;

import java.util.concurrent.Executor;

public final class PayInitializer {


    public static final String SDK_VERSION_NAME = "2.0.3.0";
    public static final int SDK_VERSION_CODE = 50;

    static {  //声明 sdk 版本
        // Runs once when the class is loaded, so the version is registered before any init call.
        SdkManager.addSdkVersion(new SdkVersion("pay", "game_pay_version", SDK_VERSION_NAME));
    }

    public static void init(Builder builder) {
        // Fast path without the lock; the second check inside the lock stops two racing threads
        // from both building an instance.
        if (instance != null) return;
        synchronized (PayInitializer.class) {
            if (instance != null) return;
            // The constructor validates the builder; if it throws, instance stays null and a later
            // init can try again.
            PayInitializer initializer = new PayInitializer(builder);
            instance = initializer;
            GameCoreInitializer.init(new GameCoreInitializer.Builder(initializer.application, initializer.appKey)
                    .setDebuggable(initializer.debuggable).setExecutor(initializer.executor)
                    .setSubId(initializer.subId).setEnv(initializer.env)
                    .setMainThreadHandler(initializer.mainHandler));

            //初始化本地数据库
            DataInitializer.init(new DataInitializer.Builder(initializer.application)
                    .addDbInit(GameConfigDao.class, new GameConfigDbInitializer())
                    .addDbInit(BaseConfigDao.class, new BaseConfigDbInitializer()));


            // Queued after the core and database setup above, so the observer, init report and
            // config sync run on the executor only after those calls have returned.
            initializer.executor.execute(new Runnable() {
                @Override
                public void run() {
                    TrackerHelper.addObserver(GameSdkEventReporter.instance);
                    TrackerHelper.<SdkEventReporter>getTracker(SdkEventReporter.class).reportGameInit();
                    PayHelper.syncProductConfig();
                }
            });
        }
    }


    public static void init(Context context, String appKey) {
        init(new Builder(context, appKey));
    }

    /**
     * Volatile so a thread taking the unlocked path in init or getInstance sees a fully built
     * object.
     */
    @Nullable
    public static volatile PayInitializer instance;

    public static PayInitializer getInstance() {
        if (instance != null) return instance;
        // Throws instead of returning null, so any use before init fails right at the call.
        throw new NullPointerException("never init!!! invoke PayInitializer.init() before use pay sdk.");
    }


    public final String appKey;
    public final String testMccMnc;
    public final String testMccMnc2;
    public final String subId;
    public final String env;
    public final boolean debuggable;
    public final Application application;
    public final Executor executor;
    public final Handler mainHandler;
    @Nullable
    public final SupplementCallback supplementCallback;

    public PayInitializer(Builder builder) {
        appKey = Builder.getAppKey(builder);
        // A null or empty appKey fails with IllegalArgumentException before any other field is
        // read.
        if (appKey == null || appKey.length() == 0) {
            throw new IllegalArgumentException("appKey = " + appKey + " is illegal");
        }
        application = Builder.getApplication(builder);
        if (Builder.getExecutor(builder) == null) {
            // Without a supplied executor, the shared AsyncTask thread pool runs all background
            // work.
            executor = AsyncTask.THREAD_POOL_EXECUTOR;
        } else {
            executor = Builder.getExecutor(builder);
        }
        if (Builder.getMainThreadHandler(builder) == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        } else {
            mainHandler = Builder.getMainThreadHandler(builder);
        }
        // A supplied handler must be bound to the main looper; one on any other looper fails with
        // IllegalStateException.
        if (!mainHandler.getLooper().equals(Looper.getMainLooper())) {
            throw new IllegalStateException("handler not as main thread looper");
        }
        debuggable = Builder.isDebuggable(builder);
        testMccMnc = Builder.getTestMccMnc(builder);
        testMccMnc2 = Builder.getTestMccMnc2(builder);
        subId = Builder.getSubId(builder);
        supplementCallback = Builder.getSupplementCallback(builder);
        env = Builder.getEnv(builder);
    }


    public static class Builder {
        public final String appKey;
        public final Application application;
        public Executor executor;
        public Handler mainThreadHandler;
        public boolean debuggable;
        public String testMccMnc;
        public String testMccMnc2;
        public String subId;
        public SupplementCallback supplementCallback;
        public String env;

        public Builder(Context context, @NonNull String appKey) {
            // Keeps the application context whatever Context is passed in, so an Activity is not
            // held; the cast needs getApplicationContext to return an Application.
            this.application = (Application) context.getApplicationContext();
            this.appKey = appKey;
        }

        /**
         * 设置补单结果回调
         */
        public Builder setSupplementCallback(SupplementCallback callback) {
            supplementCallback = callback;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        /**
         * 设置是否处于调试模式, 默认是关闭
         */
        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            // Sets env to test only if none is set yet: setEnv("prod").setDebuggable(true) keeps
            // prod, a later setEnv replaces test, and turning debugging off leaves env unchanged.
            if (debuggable && TextUtils.isEmpty(env)) this.env = "test";
            return this;
        }

        public Builder setEnv(String env) {
            this.env = env;
            return this;
        }


        public Builder setMainThreadHandler(Handler handler) {
            mainThreadHandler = handler;
            return this;
        }

        public Builder setTestMccMnc(String testMccMnc) {
            this.testMccMnc = testMccMnc;
            return this;
        }

        public Builder setTestMccMnc2(String testMccMnc2) {
            this.testMccMnc2 = testMccMnc2;
            return this;
        }

        public Builder setSubId(String subId) {
            this.subId = subId;
            return this;
        }

        /**
         * Builds a settings object without storing it as the shared instance; only init does that
         * and starts the SDK.
         */
        public PayInitializer build() {
            return new PayInitializer(this);
        }


        /**
         * Static accessors the PayInitializer constructor uses to read each builder field.
         */
        public static String getAppKey(Builder builder) {
            return builder.appKey;
        }

        public static Application getApplication(Builder builder) {
            return builder.application;
        }

        public static Executor getExecutor(Builder builder) {
            return builder.executor;
        }

        public static Handler getMainThreadHandler(Builder builder) {
            return builder.mainThreadHandler;
        }

        public static boolean isDebuggable(Builder builder) {
            return builder.debuggable;
        }

        public static String getTestMccMnc(Builder builder) {
            return builder.testMccMnc;
        }

        public static String getTestMccMnc2(Builder builder) {
            return builder.testMccMnc2;
        }

        public static String getSubId(Builder builder) {
            return builder.subId;
        }

        public static SupplementCallback getSupplementCallback(Builder builder) {
            return builder.supplementCallback;
        }

        public static String getEnv(Builder builder) {
            return builder.env;
        }
    }

}
