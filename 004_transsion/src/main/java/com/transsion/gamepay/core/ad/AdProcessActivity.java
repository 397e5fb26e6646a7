/*
 * Full-screen cover activity that stays up while an ad request is pending and closes when that
 * request is reported finished. launch records the request id in a static table and starts the
 * activity with it. onCreate registers a local broadcast receiver for an action built from the id,
 * and notifyFinished sends that broadcast and drops the id. launch and notifyFinished throw when
 * called off the main thread, so the table is used from the main thread.
 */
package com.transsion.gamepay.core.ad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LongSparseArray;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.transsion.gamepay.core.AdConfig;
import com.transsion.gamepay.core.R;

public class AdProcessActivity extends AppCompatActivity {

    private static final String EXTRA_DATA_KEY = "KEY.DATA";
    private static final String ACTION_PREFIX = "actionOf";

    private static final LongSparseArray<Boolean> pendingRequests = new LongSparseArray<>(4);

    private static final String TAG = "AdProcessActivity";
    private static final boolean DEBUG = false;

    /**
     * Ids that are not pending, such as one whose cover already finished itself, are ignored. For
     * request id 5000 the action sent is actionOf5000.
     */
    static void notifyFinished(long requestId) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new UnsupportedOperationException();
        }
        int index = pendingRequests.indexOfKey(requestId);
        if (index < 0) {
            return;
        }
        String action = ACTION_PREFIX + requestId;
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(AdConfig.getGameInitializer().application).sendBroadcast(intent);
        pendingRequests.removeAt(index);
    }

    public static void launch(Activity activity, long requestId) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new UnsupportedOperationException();
        }
        pendingRequests.put(requestId, true);
        Intent intent = new Intent(activity, AdProcessActivity.class);
        intent.putExtra(EXTRA_DATA_KEY, requestId);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_process);
        // A missing extra reads as -1 and finishes at once, and so does an id that is no longer
        // pending, for instance when the request finished before this activity was created.
        long data = getIntent().getLongExtra(EXTRA_DATA_KEY, -1);
        this.requestId = data;
        if (data < 0) {
            finish();
            return;
        }
        Boolean value = pendingRequests.get(data);
        if (value == null || !value) {
            finish();
            return;
        }
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        String action = ACTION_PREFIX + data;
        IntentFilter filter = new IntentFilter(action);
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
    }

    /**
     * Back presses are swallowed, so the cover leaves only through finish.
     */
    @Override
    public void onBackPressed() {
        // empty
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    /**
     * Drops the id when the cover ends by itself, so a later notifyFinished for it sends nothing;
     * ids of 0 or below are skipped.
     */
    @Override
    public void finish() {
        super.finish();
        long id = requestId;
        if (id > 0) {
            pendingRequests.remove(id);
        }
        overridePendingTransition(0, R.anim.fade_out);
    }

    private BroadcastReceiver finishReceiver;
    private long requestId;
}
