/*
 * Holds the ad SDK's settings for the whole process in one volatile instance. A Builder collects
 * values, and init builds the first instance through the private constructor. The constructor
 * checks the key and main-thread handler and fills defaults, and init then runs NetStateSync.init
 * on the chosen executor. Later init calls rebuild the instance from a merge in which set old
 * values win. getInstance returns whatever was last published, or throws if nothing was.
 */
package com.transsion.gamead;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamepay.core.SdkConstants;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Process-wide SDK configuration. One instance is published through init. Later init calls replace
 * it with a merge of the old and new settings.
 */
public final class AdInitializer {

    public static final String SDK_VERSION_NAME = SdkConstants.VERSION_NAME;
    public static final int SDK_VERSION_CODE = SdkConstants.VERSION_CODE;

    /**
     * volatile so a thread that reads a non-null instance also sees its fully built fields, which
     * the unlocked check in init depends on.
     */
    private static volatile AdInitializer instance;
    /**
     * Never null after construction: AsyncTask.THREAD_POOL_EXECUTOR when the builder had none.
     */
    public final Executor executor;
    public final boolean debuggable;
    public final List<String> testDeviceIds;
    public final String appKey;
    public final String testMccMnc;
    public final String testMccMnc2;
    public final String interstitialUnitId;
    public final String rewardUnitId;
    public final String bannerUnitId;
    public final Application application;
    /**
     * Always bound to the main looper, because the constructor throws otherwise.
     */
    public final Handler mainThreadHandler;

    /**
     * Double-checked locking on the volatile field. The first call builds the instance and queues
     * the start-up steps. Every later call only merges under the lock and never queues them again.
     */
    public static void init(Builder builder) {
        // Unlocked fast check. Null here may still mean another thread is creating the instance,
        // so it is checked again under the lock.
        if (instance == null) {

            synchronized (AdInitializer.class) {
                if (instance == null) {
                    // If the constructor throws, instance stays null, no start-up is queued, and
                    // the next init tries again.
                    instance = new AdInitializer(builder);
                    // Start-up runs on the configured executor, not the calling thread.
                    final AdInitializer rawInstance = instance;
                    rawInstance.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            NetStateSync.init(rawInstance.application);
                        }
                    });
                }

            }
        } else {
            // Reading and replacing instance under one lock makes concurrent later calls apply one
            // after another, so none merges onto a stale base.
            synchronized (AdInitializer.class) {
                // If the merged build throws, the old instance stays published.
                instance = mergeWith(instance, builder);
            }
        }
    }

    /**
     * Values already held by the old instance win, and the new builder only fills gaps. appKey,
     * application and debuggable always come from the old instance.
     */
    private static AdInitializer mergeWith(AdInitializer
                                                     oldInstance, Builder
                                                     builder) {
        // Starts from the old key and application, so a later builder's appKey and context are
        // ignored.
        Builder newBuilder = new Builder(oldInstance.application, oldInstance.appKey);

        // The builder's debuggable flag is never read here, so debug mode can only be chosen by
        // the first init.
        newBuilder.setDebuggable(oldInstance.debuggable);

        // The constructor never leaves mainThreadHandler, executor or testDeviceIds null, so the
        // old values are always kept and the builder's are never used.
        if (oldInstance.mainThreadHandler != null) {
            newBuilder.setMainThreadHandler(oldInstance.mainThreadHandler);
        } else {
            newBuilder.setMainThreadHandler(builder.mainThreadHandler);
        }

        if (oldInstance.executor != null) {
            newBuilder.setExecutor(oldInstance.executor);
        } else {
            newBuilder.setExecutor(builder.executor);
        }

        if (oldInstance.testDeviceIds != null) {
            newBuilder.setTestDeviceIds(oldInstance.testDeviceIds);
        } else {
            newBuilder.setTestDeviceIds(builder.testDeviceIds);
        }

        // A null or whitespace-only old unit ID is replaced by the builder's value, which may
        // itself be null. The same rule holds for the test MCC/MNC fields below.
        if (oldInstance.bannerUnitId != null && oldInstance.bannerUnitId.trim().length() > 0) {
            newBuilder.setBannerUnitId(oldInstance.bannerUnitId);
        } else {
            // Example: an old banner ID of only spaces and a builder ID "b" give "b"; an old null
            // with a builder null stays null.
            newBuilder.setBannerUnitId(builder.bannerUnitId);
        }

        if (oldInstance.interstitialUnitId != null && oldInstance.interstitialUnitId.trim().length() > 0) {
            newBuilder.setInterstitialUnitId(oldInstance.interstitialUnitId);
        } else {
            newBuilder.setInterstitialUnitId(builder.interstitialUnitId);
        }

        if (oldInstance.rewardUnitId != null && oldInstance.rewardUnitId.trim().length() > 0) {
            // Example: a first init with reward ID "r1" and a later one with "r2" keep "r1"; "r2"
            // is dropped.
            newBuilder.setRewardUnitId(oldInstance.rewardUnitId);
        } else {
            newBuilder.setRewardUnitId(builder.rewardUnitId);
        }


        if (oldInstance.testMccMnc != null && oldInstance.testMccMnc.trim().length() > 0) {
            newBuilder.setTestMccMnc(oldInstance.testMccMnc);
        } else {
            newBuilder.setTestMccMnc(builder.testMccMnc);
        }

        if (oldInstance.testMccMnc2 != null && oldInstance.testMccMnc2.trim().length() > 0) {
            newBuilder.setTestMccMnc2(oldInstance.testMccMnc2);
        } else {
            newBuilder.setTestMccMnc2(builder.testMccMnc2);
        }

        // This goes through the constructor, so the merged values pass the same checks as a first
        // init.
        return newBuilder.build();
    }

    /**
     * Shorthand for a Builder with only the context and key, so every optional setting stays null
     * or false.
     */
    public static void init(Context context, String appKey) {
        init(new Builder(context, appKey));
    }

    /**
     * Throws NullPointerException when init has not run yet.
     */
    public static AdInitializer getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new NullPointerException("never init!!! invoke AdInitializer.init() before use ad sdk.");
    }


    private AdInitializer(Builder builder) {
        //verify appKey
        this.appKey = builder.appKey;
        // Only null and empty keys are rejected. A whitespace-only key passes.
        if (appKey == null || appKey.length() == 0) {
            throw new IllegalArgumentException("appKey = " + appKey + " is illegal");
        }

        this.application = builder.application;

        // With no executor given, background work goes to the shared AsyncTask thread pool.
        if (builder.executor == null) {
            // Example: a Builder with no setExecutor call gets this pool, and the first init then
            // runs NetStateSync.init on it.
            executor = AsyncTask.THREAD_POOL_EXECUTOR;
        } else {
            this.executor = builder.executor;
        }

        // A supplied handler must be bound to the main looper, otherwise construction fails below
        // with IllegalStateException.
        if (builder.mainThreadHandler == null) {
            // Built on the main looper, so the check below always passes for this default.
            this.mainThreadHandler = new Handler(Looper.getMainLooper());
        } else {
            this.mainThreadHandler = builder.mainThreadHandler;
        }

        //verify mainThreadHandler
        if (this.mainThreadHandler.getLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("handler not as main thread looper");
        }

        this.debuggable = builder.debuggable;

        this.testMccMnc = builder.testMccMnc;
        this.testMccMnc2 = builder.testMccMnc2;
        this.interstitialUnitId = builder.interstitialUnitId;
        this.rewardUnitId = builder.rewardUnitId;
        this.bannerUnitId = builder.bannerUnitId;

        // testDeviceIds is never null, because null or empty input becomes an empty list. A
        // non-empty list is wrapped as a read-only view, so the caller's later edits still show
        // through.
        if (builder.testDeviceIds != null && !builder.testDeviceIds.isEmpty()) {
            this.testDeviceIds = Collections.unmodifiableList(builder.testDeviceIds);
        } else {
            this.testDeviceIds = Collections.emptyList();
        }
    }

    /**
     * Mutable and unsynchronized; each build call makes a new AdInitializer from the values held
     * at that moment.
     */
    public static class Builder {

        private final String appKey;
        /**
         * False unless set, and merges keep the first instance's value.
         */
        private boolean debuggable = false;
        private Executor executor;
        private Handler mainThreadHandler;
        private final Application application;
        private List<String> testDeviceIds;
        private String testMccMnc;
        private String testMccMnc2;
        private String interstitialUnitId;
        private String bannerUnitId;
        private String rewardUnitId;

        /**
         * Keeps the application context so a passed Activity is not retained. appKey is checked
         * only when build runs.
         */
        public Builder(Context context, @NonNull String appKey) {
            // A null context throws NullPointerException here, and an application context that is
            // not an Application throws ClassCastException, both before build runs.
            this.application = (Application) context.getApplicationContext();
            this.appKey = appKey;
        }

        /**
         * Null makes the constructor fall back to AsyncTask.THREAD_POOL_EXECUTOR.
         */
        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder setMainThreadHandler(Handler mainThreadHandler) {
            this.mainThreadHandler = mainThreadHandler;
            return this;
        }

        public Builder setTestMccMnc(String mccMnc) {
            this.testMccMnc = mccMnc;
            return this;
        }

        public Builder setTestMccMnc2(String mccMnc) {
            this.testMccMnc2 = mccMnc;
            return this;
        }

        public Builder setInterstitialUnitId(String unitId) {
            this.interstitialUnitId = unitId;
            return this;
        }

        public Builder setBannerUnitId(String unitId) {
            this.bannerUnitId = unitId;
            return this;
        }

        public Builder setRewardUnitId(String unitId) {
            this.rewardUnitId = unitId;
            return this;
        }

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        /**
         * Each call constructs and validates anew; it does not publish the result, which only init
         * does.
         */
        public AdInitializer build() {
            return new AdInitializer(this);
        }
    }
}
