/*
 * Throttles pay calls, parks each request with a wrapped callback in a shared pending table, and
 * opens PayProgressActivity, which looks the request up and calls dispatchPay. dispatchPay then
 * runs payAfterLogin, checkPhonePermission and sendPayMessage in turn on the shared executor,
 * ending in PayProcessor.startPay. Any step that stops early reports payFailure. getProductConfig
 * runs its own chain on the executor: it loads the user, queries the config, then starts the order
 * report task.
 */
package com.transsion.gamepay.core;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.bean.OrderInfo;
import com.transsion.gamepay.core.id.UserHelper;
import com.transsion.gamepay.core.proguard.AnalyticsEvents;
import com.transsion.gamepay.core.proguard.DeviceIds;
import com.transsion.gamepay.core.proguard.OrderReportTask;
import com.transsion.gamepay.core.proguard.PayCore;
import com.transsion.gamepay.core.proguard.PayProcessor;
import com.transsion.gamepay.core.proguard.PayTrackerHub;
import com.transsion.gamepay.core.proguard.PermissionRequestFragment;
import com.transsion.gamepay.core.proguard.ProductConfigLoader;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PayHelper {
  /**
   * Keyed by System.identityHashCode of the PayParams; each value holds the params and the wrapper
   * from registerPending until a result is reported.
   */
  private static final SparseArray<Pair<PayParams, PayCallback>> pendingPays = new SparseArray<>(1);
  /**
   * SparseArray has no synchronization of its own, so every access goes through this lock: reads
   * from the activity, writes when requests register or finish.
   */
  private static final ReentrantReadWriteLock                    lock        = new ReentrantReadWriteLock();
  private static final ReentrantReadWriteLock.ReadLock           readLock    = lock.readLock();
  private static final ReentrantReadWriteLock.WriteLock          writeLock   = lock.writeLock();
  private static final AtomicLong                                lastPayTime = new AtomicLong();

  /**
   * Returns null when the id was never registered or a result already removed it.
   */
  static Pair<PayParams, PayCallback> getPending(int id) {
    readLock.lock();
    Pair<PayParams, PayCallback> pair = pendingPays.get(id);
    readLock.unlock();
    return pair;
  }

  private static void removePending(int id) {
    writeLock.lock();
    pendingPays.remove(id);
    writeLock.unlock();
  }

  private static int registerPending(final PayParams params, final PayCallback callback) {
    // Each build() makes a new PayParams, so the id names this object; PayProgressActivity treats
    // 0 as no id.
    final int id = System.identityHashCode(params);
    // The entry is removed before forwarding, so getPending returns null once any result arrives;
    // a null callback means the result only clears the table.
    PayCallback wrapper = new PayCallback() {
      @Override public void paySuccess(PayParams payParams, OrderInfo orderInfo) {
        removePending(id);
        if (callback != null) {
          callback.paySuccess(payParams, orderInfo);
        }
      }

      @Override public void payFailure(PayParams payParams, OrderInfo orderInfo, int errorCode) {
        removePending(id);
        if (callback != null) {
          callback.payFailure(payParams, orderInfo, errorCode);
        }
      }
    };
    writeLock.lock();
    pendingPays.put(id, Pair.create(params, wrapper));
    writeLock.unlock();
    return id;
  }

  public static void pay(Activity activity, PayParams.Builder builder, PayCallback callback) {
    long nowTime = SystemClock.elapsedRealtime();
    long lastTime = lastPayTime.get();
    // Calls under 500 ms apart are dropped with no callback: if the last accepted call was at
    // 10,000 and a new one comes at 10,300, the gap is 300, so it returns.
    if (nowTime - lastTime < 500) {
      return;
    }
    // If another thread moved lastPayTime since it was read, start over so the check runs against
    // the new time, which usually ends in the drop above.
    if (!lastPayTime.compareAndSet(lastTime, nowTime)) {
      pay(activity, builder, callback);
      return;
    }
    PayProgressActivity.start(activity, registerPending(builder.build(), callback));
  }

  /**
   * PayProgressActivity passes itself as callback; the wrapper calls it first and then records the
   * result for analytics, with code 0 for success.
   */
  static void dispatchPay(final WeakReference<FragmentActivity> reference, final PayParams params, PayCallback callback) {
    final AnalyticsEvents analytics = PayTrackerHub.getTracker();
    analytics.onPayStart(params);
    final PayCallback wrapper = new PayCallback() {
      @Override
      public void paySuccess(PayParams payParams, OrderInfo orderInfo) {
        callback.paySuccess(payParams, orderInfo);
        analytics.onPayResult(payParams, true, 0);
      }

      @Override
      public void payFailure(PayParams payParams, OrderInfo orderInfo, int errorCode) {
        callback.payFailure(payParams, orderInfo, errorCode);
        analytics.onPayResult(payParams, false, errorCode);
      }
    };
    Runnable runnable;
    // Only PAY_TYPE_MSG has a flow; any other type fails with ERROR_UNSUPPORTED_PAY_TYPE, and
    // either step runs on the GameInitializer executor.
    if (params.payType == PayParams.PAY_TYPE_MSG) {
      runnable = new Runnable() {
        @Override public void run() {
          payAfterLogin(reference, params, wrapper, analytics);
        }
      };
    } else {
      runnable = new Runnable() {
        @Override public void run() {
          wrapper.payFailure(params, null, PayCallback.ERROR_UNSUPPORTED_PAY_TYPE);
        }
      };
    }
    GameInitializerProvider.get().executor.execute(runnable);
  }

  /**
   * If PayCore reports its last run succeeded, PayCore.pay is skipped; otherwise it must succeed
   * before the permission check, and its failure code passes on with null order info.
   */
  private static void payAfterLogin(final WeakReference<FragmentActivity> reference, final PayParams params,
      final PayCallback callback, final AnalyticsEvents analytics) {
    if (PayCore.isLastSuccess()) {
      checkPhonePermission(reference, params, callback, analytics);
    } else {
      PayCore.pay(params, new PayCallback() {
        @Override
        public void paySuccess(PayParams payParams, OrderInfo orderInfo) {
          checkPhonePermission(reference, payParams, callback, analytics);
        }

        @Override
        public void payFailure(PayParams payParams, OrderInfo orderInfo, int errorCode) {
          callback.payFailure(payParams, null, errorCode);
        }
      }, analytics);
    }
  }

  public static void getProductConfig(ConfigCallback callback) {
    getProductConfig(null, callback);
  }

  /**
   * Runs three steps in order on the executor: load the user, query the product config, then start
   * OrderReportTask; activity may be null.
   */
  public static void getProductConfig(@Nullable final FragmentActivity activity, final ConfigCallback callback) {
    GameInitializerProvider.get().executor.execute(new Runnable() {
      @Override public void run() {
        AnalyticsEvents analytics = PayTrackerHub.getTracker();
        UserHelper.loadUser(analytics);
        queryProductConfig(activity, callback, analytics);
        OrderReportTask.start();
      }
    });
  }

  private static void queryProductConfig(@Nullable final FragmentActivity activity, final ConfigCallback callback, final AnalyticsEvents analytics) {
    // With no live activity, no permission prompt is possible, so configs load with no SIM
    // operator; otherwise READ_PHONE_STATE is requested and configs load with the SIM operator
    // whether or not it was granted.
    if (activity == null || activity.isDestroyed()) {
      ProductConfigLoader.loadProductConfigs(null, callback, analytics);
    } else {
      PermissionRequestFragment.requestPermissionsFromActivity(activity, Manifest.permission.READ_PHONE_STATE, new PermissionRequestFragment.PermissionCallback() {
        @Override
        public void onPermissionResult(String permission, boolean granted) {
          ProductConfigLoader.loadProductConfigs(DeviceIds.getSimOperator2(analytics), callback, analytics);
        }
      }, analytics);
    }
  }

  private static boolean isActivityAlive(WeakReference<FragmentActivity> reference) {
    FragmentActivity activity = reference.get();
    if (activity == null) {
      return false;
    }
    return !activity.isDestroyed();
  }

  private static void checkPhonePermission(final WeakReference<FragmentActivity> reference, final PayParams params,
      final PayCallback callback, final AnalyticsEvents analytics) {
    // The activity must be alive to host the permission request, or else the pay fails with
    // ERROR_ACTIVITY_DESTROY.
    if (!isActivityAlive(reference)) {
      callback.payFailure(params, null, PayCallback.ERROR_ACTIVITY_DESTROY);
      return;
    }
    PermissionRequestFragment.requestPermissionsFromActivity(reference.get(), Manifest.permission.READ_PHONE_STATE, new PermissionRequestFragment.PermissionCallback() {
      @Override
      public void onPermissionResult(String permission, boolean granted) {
        // A denied READ_PHONE_STATE ends the pay; a grant moves on to sending.
        if (!granted) {
          callback.payFailure(params, null, PayCallback.ERROR_READ_PHONE_PERMISSION_DENIED);
          return;
        }
        sendPayMessage(reference, params, callback, analytics);
      }
    }, analytics);
  }

  private static void sendPayMessage(final WeakReference<FragmentActivity> reference, final PayParams params,
      final PayCallback callback, final AnalyticsEvents analytics) {
    String simOperator = DeviceIds.getSimOperator2(analytics);
    // A null, empty or whitespace-only operator fails with ERROR_SIM_MCC_OR_MNC_MISS; otherwise
    // PayProcessor.startPay receives the operator and the callback.
    if (simOperator == null || simOperator.trim().length() == 0) {
      callback.payFailure(params, null, PayCallback.ERROR_SIM_MCC_OR_MNC_MISS);
      return;
    }
    PayProcessor.startPay(reference, params, simOperator, callback, analytics);
  }
}
