/*
 * Starts payments and loads product configs. pay ignores rapid repeat taps, stores the built
 * params and callback in a lock-guarded SparseArray under an int id, and opens PayProgressActivity
 * with that id; the activity reads the entry back and calls startPayFlow. On the initializer's
 * executor, a payType 1 payment waits for PayCore to be initialized, checks that the activity is
 * still alive, asks for READ_PHONE_STATE, reads a device id and hands off to PaymentStarter. Each
 * failure along the way reaches the callback with a numeric code, and the tracker records start
 * and result. The registered wrapper removes the stored entry once either result is reported.
 */
package com.transsion.gamepay.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.util.SparseArray;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.config.ProductConfigManager;
import com.transsion.gamepay.core.core.PayCore;
import com.transsion.gamepay.core.core.PayRequestTask;
import com.transsion.gamepay.core.core.PaymentStarter;
import com.transsion.gamepay.core.core.PermissionActivity;
import com.transsion.gamepay.core.id.UserHelper;
import com.transsion.gamepay.core.track.Tracker;
import com.transsion.gamepay.core.track.TrackerRegistry;
import com.transsion.gamepay.core.util.DeviceInfoProvider;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PayHelper {

    /**
     * Maps payment id to its params and wrapped callback; an entry lives from registerPayment
     * until the wrapper reports a result.
     */
    private static final SparseArray<Pair<PayParams, PayCallback>> pendingPayments = new SparseArray<>(1);

    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    private static final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

    /**
     * elapsedRealtime of the last accepted pay call, shared across threads for the 500 ms
     * debounce.
     */
    private static final AtomicLong lastPayTimeMillis = new AtomicLong();

    static Pair<PayParams, PayCallback> getPendingPayment(int payId) {
        readLock.lock();
        Pair<PayParams, PayCallback> result = pendingPayments.get(payId);
        readLock.unlock();
        return result;
    }

    private static void removePendingPayment(int payId) {
        writeLock.lock();
        pendingPayments.remove(payId);
        writeLock.unlock();
    }

    private static int registerPayment(PayParams payParams, final PayCallback callback) {
        // The id is the identity hash of the built params object; a put with an id already present
        // replaces the earlier pair.
        final int key = System.identityHashCode(payParams);
        // Wraps the caller's callback so the map entry is removed before either result is passed
        // on; a null caller callback just drops the result.
        PayCallback newCallback = new PayCallback() {
            @Override
            public void paySuccess(PayParams payParams, OrderInfo orderInfo) {
                removePendingPayment(key);
                if (callback != null) {
                    callback.paySuccess(payParams, orderInfo);
                }
            }

            @Override
            public void payFailure(PayParams payParams, OrderInfo orderInfo, int errorCode) {
                removePendingPayment(key);
                if (callback != null) {
                    callback.payFailure(payParams, orderInfo, errorCode);
                }
            }
        };

        writeLock.lock();
        pendingPayments.put(key, Pair.create(payParams, newCallback));
        writeLock.unlock();
        return key;
    }

    public static void pay(Activity activity, PayParams.Builder params, PayCallback callback) {

        // Example: accepted at 1000 ms, tapped again at 1300 ms gives a gap of 300 below 500, so
        // the tap is ignored.
        long currentTime = SystemClock.elapsedRealtime();
        long last = lastPayTimeMillis.get();
        // ignore repeated clicks within 500 ms
        if (currentTime - last < 500L) {
            return;
        }
        // If another thread stored a newer time between the read and the swap, the call starts
        // over, and the fresh read usually falls inside the 500 ms window.
        if (!lastPayTimeMillis.compareAndSet(last, currentTime)) {
            pay(activity, params, callback);
            return;
        }

        // The activity receives only the int id and looks up the params and callback through
        // getPendingPayment.
        int payId = registerPayment(params.build(), callback);
        PayProgressActivity.start(activity, payId);
    }

    static void startPayFlow(final WeakReference<FragmentActivity> weakReference, final PayParams params, final PayCallback
            payCallback) {
        final Tracker tracker = TrackerRegistry.getTracker();
        tracker.onPayStart(params);

        // Delivers each result to the caller first, then to the tracker, with reason 0 on success.
        final PayCallback wrappedPayCallback = new PayCallback() {
            @Override
            public void paySuccess(PayParams payParams, OrderInfo orderInfo) {
                payCallback.paySuccess(payParams, orderInfo);
                tracker.onPayResult(payParams, true, 0);
            }

            @Override
            public void payFailure(PayParams payParams, OrderInfo orderInfo, int reason) {
                payCallback.payFailure(payParams, orderInfo, reason);
                tracker.onPayResult(payParams, false, reason);
            }
        };

        Runnable runnable;
        // Only payType 1 goes on to pay; any other type fails with code 8000, still on the
        // executor thread.
        if (params.payType == 1) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    payAfterLoginCheck(weakReference, params, wrappedPayCallback, tracker);
                }
            };
        } else {
            runnable = new Runnable() {
                @Override
                public void run() {
                    wrappedPayCallback.payFailure(params, null, 8000);
                }
            };
        }

        AdConfig.getGameInitializer().executor.execute(runnable);
    }

    private static void payAfterLoginCheck(final WeakReference<FragmentActivity> weakReference, final PayParams
            params, final PayCallback wrappedPayCallback, final Tracker tracker) {
        // If PayCore is not yet initialized, postPay runs first, and its success continues to the
        // permission step with the params it hands back.
        if (PayCore.isInitialized()) {
            payWithPhonePermission(weakReference, params, wrappedPayCallback, tracker);
        } else {
            PayCore.postPay(params, new PayCallback() {
                @Override
                public void paySuccess(PayParams payParams, OrderInfo orderInfo) {
                    payWithPhonePermission(weakReference, payParams, wrappedPayCallback, tracker);
                }

                @Override
                public void payFailure(PayParams payParams, OrderInfo orderInfo, int reason) {
                    wrappedPayCallback.payFailure(payParams, null, reason);
                }
            }, tracker);
        }
    }

    public static void syncProductConfig() {
        fetchProductConfig(false, null);
    }

    public static void getProductConfig(ConfigCallback callback) {
        fetchProductConfig(true, callback);
    }

    /**
     * Both entry points run user info lookup, the config fetch and PayRequestTask.init in that
     * order on the executor; isCallback only changes how a missing phone permission is handled.
     */
    private static void fetchProductConfig(final boolean isCallback, final ConfigCallback callback) {
        GameInitializer.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                Tracker tracker = TrackerRegistry.getTracker();
                UserHelper.getUserInfo(tracker);
                loadProductConfig(isCallback, callback, tracker);
                PayRequestTask.init();
            }
        });
    }

    private static void loadProductConfig(boolean isCallback, ConfigCallback callback, Tracker tracker) {
        Application application = GameInitializer.getInstance().application;
        // Three cases: permission held fetches with the device id; a sync without the permission
        // fetches with a null id and no prompt; getProductConfig asks for the permission and
        // fetches with the id only if granted.
        if (PermissionActivity.hasPermission(application, Manifest.permission.READ_PHONE_STATE)) {
            String deviceId = DeviceInfoProvider.getDeviceId(tracker);
            ProductConfigManager.fetchProductConfigs(deviceId, callback, tracker);
        } else if (!isCallback) {
            ProductConfigManager.fetchProductConfigs(null, callback, tracker);
        } else {
            PermissionActivity.requestPermission(application, Manifest.permission.READ_PHONE_STATE, new
                    PermissionActivity.PermissionCallback() {
                        @Override
                        public void onResult(String permission, boolean granted) {
                            String deviceId = granted ? DeviceInfoProvider.getDeviceId(tracker) : null;
                            ProductConfigManager.fetchProductConfigs(deviceId, callback, tracker);
                        }
                    }, tracker);
        }
    }

    /**
     * False when the activity has been garbage collected or already destroyed.
     */
    private static boolean isActivityAlive(WeakReference<FragmentActivity> weakReference) {
        FragmentActivity activity = weakReference.get();
        if (activity == null) {
            return false;
        }
        return !activity.isDestroyed();
    }

    private static void payWithPhonePermission(final WeakReference<FragmentActivity> weakReference, final
    PayParams payParams, final PayCallback wrappedPayCallback, final Tracker tracker) {
        // With no live activity, the permission prompt cannot be shown, so the payment fails with
        // 9000.
        if (!isActivityAlive(weakReference)) {
            wrappedPayCallback.payFailure(payParams, null, 9000);
            return;
        }

        PermissionActivity.requestPermission(weakReference.get(), Manifest.permission.READ_PHONE_STATE, new
                PermissionActivity.PermissionCallback() {
                    @Override
                    public void onResult(String permission, boolean granted) {
                        if (!granted) {
                            wrappedPayCallback.payFailure(payParams, null, 5002);
                        } else {
                            dispatchPayRequest(weakReference, payParams, wrappedPayCallback, tracker);
                        }
                    }
                }, tracker);
    }

    private static void dispatchPayRequest(WeakReference<FragmentActivity> weakReference, PayParams payParams,
                                           PayCallback wrappedPayCallback, Tracker tracker) {
        String deviceId = DeviceInfoProvider.getDeviceId(tracker);
        // A blank id such as "  " trims to length 0 and fails with 5003, just like a null id.
        if (deviceId == null || deviceId.trim().length() == 0) {
            wrappedPayCallback.payFailure(payParams, null, 5003);
        } else {
            PaymentStarter.startPayment(weakReference, payParams, deviceId, wrappedPayCallback, tracker);
        }
    }
}
