/*
 * Hosts one payment while it runs, identified by the int id PayHelper stored. onCreate takes the
 * id from the intent or from saved state, looks up the pending pair and starts the flow with
 * itself as the callback. The first result reaches the stored callback, which is then cleared so
 * later results are dropped, and the activity finishes. Back presses are swallowed while a payment
 * is pending, and destroying the activity with one still pending reports failure 9000 on the
 * executor.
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
import androidx.fragment.app.FragmentActivity;

import com.transsion.gamepay.core.bean.OrderInfo;

import java.lang.ref.WeakReference;

public class PayProgressActivity extends AppCompatActivity implements PayCallback {

    private static final String EXTRA_DATA_KEY = "KEY.DATA";
    /**
     * Volatile because results can arrive on executor threads; null means the result has already
     * been delivered or cancelled.
     */
    private volatile PayCallback callback;
    private long lastBackPressTimeMillis;
    private long startTimeMillis;
    private int payId;

    public static void start(Activity activity, int payId) {
        Intent intent = new Intent(activity, PayProgressActivity.class);
        intent.putExtra(EXTRA_DATA_KEY, payId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Reports a failure with null order info, posted to the executor rather than run on the main
     * thread.
     */
    private static class PayFailureRunnable implements Runnable {

        private final PayParams payParams;
        private final PayCallback callback;
        private final int errorCode;

        private PayFailureRunnable(PayParams payParams, PayCallback callback, int errorCode) {
            this.payParams = payParams;
            this.callback = callback;
            this.errorCode = errorCode;
        }

        @Override
        public void run() {
            callback.payFailure(payParams, null, errorCode);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTimeMillis = SystemClock.elapsedRealtime();
        if (savedInstanceState == null) {
            payId = getIntent().getIntExtra(EXTRA_DATA_KEY, 0);
        } else {
            payId = savedInstanceState.getInt(EXTRA_DATA_KEY, 0);
        }

        // Zero means there is no id, so there is nothing to show.
        if (payId == 0) {
            finish();
            return;
        }

        Pair<PayParams, PayCallback> pendingPayInfo = PayHelper.getPendingPayment(payId);
        if (pendingPayInfo == null || pendingPayInfo.first == null) {
            finish();
        } else {
            this.callback = pendingPayInfo.second;
            PayHelper.startPayFlow(new WeakReference<FragmentActivity>(this), pendingPayInfo.first, this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new id arriving while this activity is showing is failed with 6004; the payment
        // already running is left as it is.
        int payId = intent.getIntExtra(EXTRA_DATA_KEY, 0);
        if (payId == 0) {
            return;
        }
        // a second payment while one is in progress is rejected
        Pair<PayParams, PayCallback> pendingPayInfo = PayHelper.getPendingPayment(payId);
        AdConfig.getGameInitializer().executor.execute(new PayFailureRunnable(pendingPayInfo.first, pendingPayInfo.second, 6004));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the id so that a recreated activity finds the same pending entry in onCreate.
        outState.putInt(EXTRA_DATA_KEY, payId);
    }

    @Override
    public void paySuccess(PayParams payParams, OrderInfo orderInfo) {
        if (callback != null) {
            callback.paySuccess(payParams, orderInfo);
            callback = null;
        }
        finish();
    }

    @Override
    public void payFailure(PayParams payParams, OrderInfo orderInfo, int errorCode) {
        if (callback != null) {
            callback.payFailure(payParams, orderInfo, errorCode);
            callback = null;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        long currentTime = SystemClock.elapsedRealtime();
        long lastBackPressTime = lastBackPressTimeMillis;
        lastBackPressTimeMillis = currentTime;
        boolean overMaxPayTime = (currentTime - startTimeMillis) > 60000L;

        // a double back press cancels the payment once it has run for over a minute
        if ((currentTime - lastBackPressTime) < 200L) {
            lastBackPressTimeMillis = 0;
            if (overMaxPayTime) {
                if (callback != null) {
                    Pair<PayParams, PayCallback> pair = PayHelper.getPendingPayment(payId);
                    GameInitializer.getInstance().executor.execute(new PayFailureRunnable(pair.first, pair.second, 9001));
                    callback = null;
                }
                super.onBackPressed();
                return;
            }

        }
        // While a payment is still pending, single presses and early double presses are ignored.
        if (callback == null) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending callback here means no result was delivered before the activity went away.
        if (callback != null) {
            Pair<PayParams, PayCallback> pair = PayHelper.getPendingPayment(payId);
            if (pair != null) {
                AdConfig.getGameInitializer().executor.execute(new PayFailureRunnable(pair.first, callback, 9000));
            }
        }
        callback = null;
        payId = 0;
    }
}
