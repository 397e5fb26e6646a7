/*
 * Runs one payment from the caller's activity to the background flow, and loads product config.
 * pay throttles calls, builds the params and registers them in the shared payRecords map under an
 * identity-hash key, then starts PayProgressActivity with only that key. That screen looks the
 * record up and calls payInBackground, which runs payOnWorker on the initializer's executor. The
 * registered wrapper callback removes the record before forwarding the result, so a record lives
 * from registration until its first reported outcome. The lock pair guards payRecords, and every
 * pay call shares lastPayTime.
 */
package com.transsion.gamepay.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.util.Base64;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.track.GameCoreTracker;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.DeviceParams;
import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.core.PermissionActivity;
import com.transsion.gamepay.core.proguard.ChannelConfigManager;
import com.transsion.gamepay.core.proguard.ExecutorHolder;
import com.transsion.gamepay.core.proguard.OrderUploadTask;
import com.transsion.gamepay.core.proguard.PayFlow;
import com.transsion.gamepay.core.proguard.PayRequest;
import com.transsion.gamepay.core.proguard.SdkEventReporter;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PayHelper {


    /**
     * Pending payments keyed by the identity hash of their PayParams, each paired with the wrapper
     * callback built in registerPay. Reads and writes go through the lock pair below because the
     * activity and executor tasks touch it from different threads.
     */
    public static final SparseArray<Pair<PayParams, PayCallback>> payRecords = new SparseArray<>(1);
    public static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    public static final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    public static final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
    /**
     * Elapsed-realtime milliseconds of the last accepted pay call; it starts at 0, so the first
     * call passes once the device has been up for 500 ms.
     */
    public static final AtomicLong lastPayTime = new AtomicLong();

    @Nullable
    public static Pair<PayParams, PayCallback> getPayRecord(int key) {
        // Lookups share the read lock, so they can run alongside other lookups but wait for any
        // put or remove.
        readLock.lock();
        Pair<PayParams, PayCallback> record = payRecords.get(key);
        readLock.unlock();
        return record;
    }

    public static void removePayRecord(int key) {
        writeLock.lock();
        payRecords.remove(key);
        writeLock.unlock();
    }


    public static void pay(@NonNull Activity activity, @NonNull PayParams.Builder builder, @Nullable PayCallback callback) {
        long now = SystemClock.elapsedRealtime();
        long lastPayTimestamp = lastPayTime.get();
        // A call within 500 ms of the last accepted one is dropped silently and no callback fires:
        // with the last call at 10,000 and now at 10,300, 300 < 500 returns; now at 10,600 goes
        // on.
        if (now - lastPayTimestamp < 500) return;  // Throttling measures
        // Compare-and-set claims the slot; if another thread moved the timestamp in between, the
        // method restarts, and the retry normally sees that fresh timestamp and is dropped by the
        // 500 ms check.
        if (!lastPayTime.compareAndSet(lastPayTimestamp, now)) {  // Another caller updated the timestamp first, so try again.
            pay(activity, builder, callback);
            return;
        }
        PayParams params = builder.build();
        // Only the int key goes into the activity intent, while the params and callback stay in
        // payRecords.
        int key = registerPay(params, callback);
        PayProgressActivity.start(activity, key);
    }

    public static int registerPay(@NonNull final PayParams params, @Nullable final PayCallback callback) {
        // The key comes from object identity, not equals, so two params with equal fields get
        // separate keys; if two live params share a hash, the later put replaces the earlier
        // record.
        final int key = System.identityHashCode(params);
        PayCallback cb = new PayCallback() {

            @Override
            public void paySuccess(@NonNull PayParams params, OrderInfo orderInfo) {
                // Because the record is removed first, getPayRecord already returns null for this
                // key when the caller's callback runs.
                cancelPay(key);
                if (callback != null) {
                    callback.paySuccess(params, orderInfo);
                }
            }

            @Override
            public void payFailure(@NonNull PayParams params, OrderInfo orderInfo, int code) {
                cancelPay(key);
                if (callback != null) {
                    callback.payFailure(params, orderInfo, code);
                }
            }
        };
        writeLock.lock();
        payRecords.put(key, Pair.create(params, cb));
        writeLock.unlock();
        return key;
    }

    @WorkerThread
    public static void payOnWorker(WeakReference<FragmentActivity> activityWeakReference, @NonNull final PayParams params,
            @NonNull final PayCallback callback) {
        final GameCoreTracker accountTracker = TrackerHelper.getTracker(GameCoreTracker.class);
        final SdkEventReporter reporter = TrackerHelper.getTracker(SdkEventReporter.class);
        android.util.Pair<AccountInfo, byte[]> accountDigest = AccountHelper.getAccountDigest(accountTracker);
        // The account digest bytes become Base64 without line breaks, and the same string goes
        // into both the start report and the result report of this payment.
        final String digest = Base64.encodeToString(accountDigest.second, Base64.NO_WRAP);
        reporter.reportPayProcessStart(new PayRequest(params, digest));
        PayFlow.startPay(activityWeakReference, params, new PayCallback() {
            @Override
            public void paySuccess(@NonNull PayParams params, OrderInfo orderInfo) {
                // The caller's callback runs before the result report; success is reported with
                // code 0, and failure with the code from the flow.
                callback.paySuccess(params, orderInfo);
                reporter.reportPayProcessResult(new PayRequest(params, digest), true, 0);
            }

            @Override
            public void payFailure(@NonNull PayParams params, OrderInfo orderInfo, int code) {
                callback.payFailure(params, orderInfo, code);
                reporter.reportPayProcessResult(new PayRequest(params, digest), false, code);
            }
        }, reporter, accountTracker);
    }


    /**
     * Execute the payment process
     */
    public static void payInBackground(final WeakReference<FragmentActivity> activityWeakReference, @NonNull final PayParams params, @NonNull final PayCallback callback) {
        // Hands the whole flow to the initializer's executor, so the account lookup and reporting
        // in payOnWorker never run on the calling thread.
        ExecutorHolder.getInitializer().executor.execute(new Runnable() {
            @Override
            public void run() {
                runPay(activityWeakReference, params, callback);
            }
        });
    }

    public static void runPay(WeakReference<FragmentActivity> activityWeakReference, @NonNull PayParams params, @NonNull PayCallback callback) {
        payOnWorker(activityWeakReference, params, callback);
    }

    /**
     * removes the record of a finished payment
     */
    public static void cancelPay(int key) {
        removePayRecord(key);
    }


    /**
     * Passes false, so a missing READ_PHONE_STATE grant never triggers a prompt and the config
     * loads without an mcc.
     */
    public static void syncProductConfig() {
        fetchProductConfig(false, null);
    }

    /**
     * Passes true, so the user may be asked for READ_PHONE_STATE before the config is loaded and
     * delivered to listener.
     */
    public static void getProductConfig(ConfigCallback listener) {
        fetchProductConfig(true, listener);
    }

    /**
     * loads the product config on the executor
     */
    public static void fetchProductConfig(final boolean permissionRequest, final ConfigCallback listener) {
        ExecutorHolder.getInitializer().executor.execute(new Runnable() {
            @Override
            public void run() {
                GameCoreTracker gameCoreTracker = TrackerHelper.getTracker(GameCoreTracker.class);
                SdkEventReporter reporter = TrackerHelper.getTracker(SdkEventReporter.class);
                AccountHelper.getAccountInfo(gameCoreTracker);
                fetchConfigWithTrackers(permissionRequest, listener, reporter, gameCoreTracker);
                // Runs as soon as loadProductConfig returns, which can be before any config
                // arrives while a permission prompt is still open.
                OrderUploadTask.ensureQueue();
            }
        });
    }

    public static void loadProductConfig(boolean permissionRequest, final ConfigCallback listener, final SdkEventReporter reporter, final GameCoreTracker gameCoreTracker) {
        final PayInitializer initializer = ExecutorHolder.getInitializer();
        final Application application = initializer.application;
        // With the phone-state grant, DeviceParams derives the mcc and also receives the
        // initializer's testMccMnc values.
        if (PermissionActivity.hasPermission(application, Manifest.permission.READ_PHONE_STATE)) {
            String mcc = DeviceParams.mcc(gameCoreTracker, initializer.testMccMnc, initializer.testMccMnc2);
            ChannelConfigManager.loadConfig(mcc, listener, reporter);
        } else {
            if (!permissionRequest) {
                ChannelConfigManager.loadConfig(null, listener, reporter);
                return;
            }
            // On the permission result the config loads either way: with an mcc when granted,
            // otherwise with null.
            PermissionActivity.PermissionListener callback = new PermissionActivity.PermissionListener() {
                @Override
                public void onResult(String permission, boolean allPermissionGet) {
                    String mcc = allPermissionGet ? DeviceParams.mcc(gameCoreTracker, initializer.testMccMnc, initializer.testMccMnc2)
                            : null;
                    ChannelConfigManager.loadConfig(mcc, listener, reporter);
                }
            };
            PermissionActivity.requestPermission(application, Manifest.permission.READ_PHONE_STATE, callback, gameCoreTracker);
        }
    }

    public static void fetchConfigWithTrackers(boolean permissionRequest, final ConfigCallback listener, final SdkEventReporter reporter, final GameCoreTracker gameCoreTracker) {
        loadProductConfig(permissionRequest, listener, reporter, gameCoreTracker);
    }
}
