/*
 * Screen that hosts one pay request: it reads a pending id, fetches the request from PayHelper and
 * starts dispatchPay with itself as callback. The first result goes to the stored callback, which
 * is then cleared so back presses and destruction cannot report again, and the screen finishes.
 * While no result has arrived, back presses are ignored unless double-pressed after one minute.
 */
package com.transsion.gamepay.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.transsion.gamepay.core.bean.OrderInfo;

import java.lang.ref.WeakReference;

public class PayProgressActivity extends AppCompatActivity implements PayCallback {
  /**
   * Holds the registered wrapper from PayHelper; non-null means no result has been passed on yet.
   * It is volatile because results may arrive on executor threads.
   */
  private volatile PayCallback callback;
  private static final String EXTRA_KEY_DATA = "KEY.DATA";

  public static void start(Activity activity, int id) {
    Intent intent = new Intent(activity, PayProgressActivity.class);
    intent.putExtra(EXTRA_KEY_DATA, id);
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.fade_in, 0);
  }

  private int  payId;
  private long createdTime;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    createdTime = SystemClock.elapsedRealtime();
    // After recreation the id comes from the saved bundle, so the new instance looks the request
    // up again.
    if (savedInstanceState == null) {
      payId = getIntent().getIntExtra(EXTRA_KEY_DATA, 0);
    } else {
      payId = savedInstanceState.getInt(EXTRA_KEY_DATA, 0);
    }
    if (payId == 0) {
      finish();
      return;
    }
    Pair<PayParams, PayCallback> pair = PayHelper.getPending(payId);
    // If the entry is gone, for example because its result was already reported, the screen closes
    // without dispatching.
    if (pair == null || pair.first == null) {
      finish();
      return;
    }
    callback = pair.second;
    PayHelper.dispatchPay(new WeakReference<>(this), pair.first, this);
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    int pendingId = intent.getIntExtra(EXTRA_KEY_DATA, 0);
    if (pendingId == 0) {
      return;
    }
    // 支付进行中再次启动时，以操作过于频繁通知新请求失败
    Pair<PayParams, PayCallback> pair = PayHelper.getPending(pendingId);
    // pair.second is the new request's registered wrapper, so its entry leaves the table while the
    // running pay continues.
    GameInitializerProvider.get().executor.execute(new PayFailureTask(pair.first, pair.second, PayCallback.ERROR_PAY_FREQUENTLY));
  }

  @Override protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(EXTRA_KEY_DATA, payId);
  }

  /**
   * Only the first result is passed on; callback is cleared before finish so onDestroy reports
   * nothing more.
   */
  @Override public void paySuccess(PayParams payParams, @Nullable OrderInfo orderInfo) {
    if (callback != null) {
      callback.paySuccess(payParams, orderInfo);
      callback = null;
    }
    finish();
  }

  @Override public void payFailure(PayParams payParams, @Nullable OrderInfo orderInfo, int errorCode) {
    if (callback != null) {
      callback.payFailure(payParams, orderInfo, errorCode);
      callback = null;
    }
    finish();
  }

  private long lastBackPressTime;

  // 超过1分钟仍无结果时，快速双击返回键以无响应通知失败并退出
  @Override public void onBackPressed() {
    long now = SystemClock.elapsedRealtime();
    long lt = lastBackPressTime;
    lastBackPressTime = now;
    // Created at 10,000 ms with presses at 75,000 and 75,150, the gap is 150 ms and 65,000 ms have
    // passed, so the request fails as not responding and the screen closes.
    if (now - lt < 200) {
      // Reset so a third quick press does not pair with the second.
      lastBackPressTime = 0;
      if (now - createdTime > 1 * 60 * 1000) {
        if (callback != null) {
          // This reports through the registered wrapper directly, so dispatchPay's analytics
          // wrapper does not see this failure.
          Pair<PayParams, PayCallback> pair = PayHelper.getPending(payId);
          GameInitializer.getInstance().executor.execute(
              new PayFailureTask(pair.first, pair.second, PayCallback.ERROR_PAY_NOT_RESPONSE)
          );
          callback = null;
        }
        super.onBackPressed();
        return;
      }
    }
    // Otherwise, back only closes the screen once a result has been passed on.
    if (callback == null) {
      super.onBackPressed();
    }
  }

  @Override public void finish() {
    super.finish();
    overridePendingTransition(0, R.anim.fade_out);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // A destroy with no result yet reports ERROR_ACTIVITY_DESTROY on the executor, unless the
    // entry has already left the table.
    if (callback != null) {
      Pair<PayParams, PayCallback> pair = PayHelper.getPending(payId);
      if (pair != null) {
        GameInitializerProvider.get().executor.execute(
            new PayFailureTask(pair.first, callback, PayCallback.ERROR_ACTIVITY_DESTROY)
        );
      }
    }
    callback = null;
    payId = 0;
  }

  private static class PayFailureTask implements Runnable {
    private final PayParams   params;
    private final PayCallback callback;
    private final int         errorCode;

    private PayFailureTask(PayParams params, PayCallback callback, int errorCode) {
      this.params = params;
      this.callback = callback;
      this.errorCode = errorCode;
    }

    @Override public void run() {
      callback.payFailure(params, null, errorCode);
    }
  }
}
