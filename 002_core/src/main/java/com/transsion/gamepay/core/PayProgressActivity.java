/*
 * Screen that hosts one registered payment from start to result. start passes only the payment
 * key; onCreate resolves it through PayHelper, keeps the record's callback as pendingCallback and
 * runs the flow with this activity as the callback. The first result forwards to pendingCallback,
 * clears it and finishes, so a later result, back press or destroy cannot report a second time.
 * Back is blocked while pendingCallback is set, except for a quick double press once a minute has
 * passed, and a destroy with a payment still pending reports ERROR_ACTIVITY_DESTROY.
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
import com.transsion.gamepay.core.proguard.ExecutorHolder;

import java.lang.ref.WeakReference;

public class PayProgressActivity extends AppCompatActivity implements PayCallback {

    public static final String EXTRA_DATA_KEY = "KEY.DATA";

    public int payId;
    /**
     * Volatile so that a clear made on one thread is seen by the others that check it.
     */
    public volatile PayCallback pendingCallback;

    public static void start(@NonNull Activity activity, int key) {
        Intent intent = new Intent(activity, PayProgressActivity.class);
        intent.putExtra(EXTRA_DATA_KEY, key);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, 0);
    }

    public long createdTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdTime = SystemClock.elapsedRealtime();
        if (savedInstanceState == null) {
            // After recreation the key is read from the saved state instead of the intent.
            payId = getIntent().getIntExtra(EXTRA_DATA_KEY, 0);
        } else {
            payId = savedInstanceState.getInt(EXTRA_DATA_KEY, 0);
        }
        // 0 means no key was passed or saved, so there is nothing to pay and the screen closes.
        if (payId == 0) {
            finish();
            return;
        }

        Pair<PayParams, PayCallback> record = PayHelper.getPayRecord(payId);
        // A missing record, such as one already finished and removed, closes the screen without
        // any callback.
        if (record == null || record.first == null) {
            finish();
            return;
        }
        pendingCallback = record.second;
        // The activity itself is the callback, so results pass through paySuccess and payFailure
        // below before reaching the caller; the weak reference keeps the flow from holding the
        // activity alive.
        PayHelper.payInBackground(new WeakReference<FragmentActivity>(this), record.first, this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int key = intent.getIntExtra(EXTRA_DATA_KEY, 0);
        if (key == 0) {
            return;
        }
        // This key belongs to the newly requested payment; the payment already shown here keeps
        // running.
        Pair<PayParams, PayCallback> pair = PayHelper.getPayRecord(key);
        // A new payment started while this one is still open is rejected as too frequent.
        ExecutorHolder.getInitializer().executor.execute(new PayFailureTask(pair.first, pair.second,
                ERROR_PAY_FREQUENTLY));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the key so onCreate can read it after the activity is recreated.
        outState.putInt(EXTRA_DATA_KEY, payId);
    }

    @Override
    public void paySuccess(@NonNull PayParams params, OrderInfo orderInfo) {
        if (pendingCallback != null) {
            pendingCallback.paySuccess(params, orderInfo);
            // Cleared after forwarding so the caller hears each payment's outcome once.
            pendingCallback = null;
        }
        finish();
    }

    @Override
    public void payFailure(@NonNull PayParams params, OrderInfo orderInfo, int code) {
        if (pendingCallback != null) {
            // An interrupted payment is not reported to the caller.
            if (code != ERROR_PAYMENT_INTERRUPT) {
                pendingCallback.payFailure(params, orderInfo, code);
            }
            // Cleared even for an interrupt, so back and destroy no longer treat the payment as
            // pending.
            pendingCallback = null;
        }
        finish();
    }

    public static class PayFailureTask implements Runnable {
        public final PayParams params;
        public final PayCallback callback;
        public final int code;


        public PayFailureTask(PayParams params, PayCallback callback, int code) {
            this.params = params;
            this.callback = callback;
            this.code = code;
        }

        @Override
        public void run() {
            // The order info is null because each task of this kind reports a failure raised by
            // the screen, not by the flow.
            callback.payFailure(params, null, code);
        }
    }

    public long lastBackPressTime;

    @Override
    public void onBackPressed() {  //Consecutive presses within 200ms are considered a double press.
        long now = SystemClock.elapsedRealtime();
        long lastPress = lastBackPressTime;
        lastBackPressTime = now;
        // Two presses within 200 ms form a double press; with the screen created at 0 and presses
        // at 61,000 and 61,150 ms, 150 < 200 and 61,150 > 60,000, so a pending payment fails with
        // ERROR_PAY_NOT_RESPONSE and the screen closes.
        if (now - lastPress < 200L) {
            // Reset so a third quick press does not pair with the second.
            lastBackPressTime = 0L;
            if (now - createdTime > 60_000) {
                if (pendingCallback != null) {
                    Pair<PayParams, PayCallback> pair = PayHelper.getPayRecord(payId);
                    PayInitializer.getInstance().executor.execute(
                            new PayFailureTask(pair.first, pair.second, ERROR_PAY_NOT_RESPONSE)
                    );
                    // Cleared so a later result from the flow is dropped in paySuccess or
                    // payFailure and onDestroy reports nothing more.
                    pendingCallback = null;
                }
                super.onBackPressed();
                return;
            }
        }
        // Back is ignored while a payment is in progress.
        if (pendingCallback == null) {  //Payment has not started or has ended.
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Each finish uses the fade-out exit, matching the fade-in set in start.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A payment still pending here got no result before the screen went away; the failure goes
        // through pendingCallback, the registered wrapper, which also removes the record.
        if (pendingCallback != null) {
            final Pair<PayParams, PayCallback> pair = PayHelper.getPayRecord(payId);
            if (pair != null) {
                ExecutorHolder.getInitializer().executor.execute(new PayFailureTask(pair.first, pendingCallback,
                        ERROR_ACTIVITY_DESTROY));
            }
        }
        pendingCallback = null;
        // Zero marks that this screen no longer owns a payment.
        payId = 0;
    }
}
