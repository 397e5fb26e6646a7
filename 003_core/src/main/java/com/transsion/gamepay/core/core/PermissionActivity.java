/*
 * Asks the user for one runtime permission through a short-lived activity and reports the result
 * to listeners and an optional tracker. requestPermission answers at once when the permission is
 * already granted. Otherwise it stores a PendingRequest in a static map under a key packed from
 * the identity hashes of listener and tracker, then starts this activity with the permission and
 * key. onCreate takes the request out of the map, reports the start to the tracker and asks the
 * system. onRequestPermissionsResult passes each result to every listener and then to the tracker
 * on the ExecutorHolder executor, then finishes. The request object is retained across
 * configuration changes so a recreated activity still delivers.
 */
package com.transsion.gamepay.core.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LongSparseArray;
import androidx.core.app.ActivityCompat;

import com.transsion.gamecore.track.TrackerPermission;
import com.transsion.gamepay.core.proguard.ExecutorHolder;
import com.transsion.gamepay.core.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Results carrying any other code finish the activity without being delivered.
     */
    private static final int REQUEST_CODE = 1;

    private static final String PERMISSIONS_KEY = "key.data.permission";

    private static final String EXTRA_KEY = "key.data.key";

    private static final String TAG = PermissionActivity.class.getSimpleName();

    private static final boolean DEBUG = false;

    /**
     * Requests waiting for their activity to start, guarded by the class lock; onCreate removes
     * the entry it takes.
     */
    private static final LongSparseArray<PendingRequest> pendingRequests = new LongSparseArray<>(4);

    private PendingRequest pendingRequest;

    private String[] permissions;

    /**
     * The same listener and tracker give the same key, with a null argument counting as 0. Only a
     * new entry returns its key; an existing entry gains the listener and null is returned, so one
     * activity serves both callers.
     */
    private static Long registerRequest(PermissionListener listener, TrackerPermission tracker) {
        int listenerHash = listener != null ? System.identityHashCode(listener) : 0;
        int trackerHash = tracker != null ? System.identityHashCode(tracker) : 0;
        long key = packKey(listenerHash, trackerHash);
        synchronized (PermissionActivity.class) {
            PendingRequest request = pendingRequests.get(key);
            if (request == null) {
                pendingRequests.put(key, new PendingRequest(tracker, listener));
                return key;
            }
            request.listeners.add(listener);
        }
        return null;
    }

    private static PendingRequest removeRequest(long key) {
        synchronized (PermissionActivity.class) {
            int index = pendingRequests.indexOfKey(key);
            if (index >= 0) {
                PendingRequest request = pendingRequests.valueAt(index);
                pendingRequests.removeAt(index);
                return request;
            }
        }
        return null;
    }

    /**
     * Tracker hash goes in the high 32 bits, listener hash in the low 32; masking stops sign
     * extension, e.g. listenerHash = -1, trackerHash = 1 gives 0x00000001_FFFFFFFF.
     */
    private static long packKey(int listenerHash, int trackerHash) {
        return ((long) trackerHash & 0xffff_ffffL) << 32 | ((long) listenerHash & 0xffff_ffffL);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the permission is already granted, listener is called at once on the caller's thread;
     * otherwise results arrive later on the ExecutorHolder executor. listener must be non-null.
     */
    public static void requestPermission(
            Context context, String permission,
            PermissionListener listener, TrackerPermission tracker) {
        if (hasPermission(context, permission)) {
            listener.onResult(permission, true);
            return;
        }
        // null means an activity for this pair is already pending, and its result will reach this
        // listener too.
        Long key = registerRequest(listener, tracker);
        if (key == null) {
            return;
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PERMISSIONS_KEY, new String[]{permission});
        intent.putExtra(EXTRA_KEY, key);

        // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * When results is null, a start is reported for every permission; otherwise each grant is
     * reported, and results must be at least as long as permissions.
     */
    private static void dispatchResults(
            TrackerPermission tracker, String[] permissions, int[] results) {
        int length = permissions.length;
        for (int i = 0; i < length; i++) {
            if (results == null) {
                tracker.requestPermissionStart(permissions[i]);
            } else {
                tracker.permissionResult(permissions[i], results[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the dialog shows (e.g. rotation): the request taken by the activity
        // before is kept, and the dialog's result comes to this one.
        if (savedInstanceState != null
                && (pendingRequest = (PendingRequest) getLastCustomNonConfigurationInstance()) != null) {
            return;
        }
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState == null) {
            finish();
            return;
        }
        String[] permissions = this.permissions =
                savedInstanceState.getStringArray(PERMISSIONS_KEY);
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        long key = savedInstanceState.getLong(EXTRA_KEY);
        // getLong returns 0 when the key is absent, so a launch without a key finishes here.
        if (key == 0L) {
            finish();
            return;
        }
        // Removing the entry lets later calls with the same pair open a new activity, and stops
        // new listeners from joining this list while it is being read.
        PendingRequest pendingRequest = this.pendingRequest = removeRequest(key);
        if (pendingRequest == null) {
            finish();
            return;
        }
        if (pendingRequest.tracker != null) {
            // Tracker calls run on the ExecutorHolder executor, not on this activity's thread.
            ExecutorHolder.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    dispatchResults(pendingRequest.tracker, permissions, null);
                }
            });
        }
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        if (requestCode != REQUEST_CODE) {
            finish();
            return;
        }
        if (pendingRequest == null) {
            finish();
            return;
        }
        // The system gives empty arrays for an interrupted request, in which case neither the
        // listeners nor the tracker receive a result.
        ExecutorHolder.getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                int length = permissions.length;
                for (int i = 0; i < length; i++) {
                    String permission = permissions[i];
                    int result = results[i];
                    for (PermissionListener listener : pendingRequest.listeners) {
                        listener.onResult(permission, result == PackageManager.PERMISSION_GRANTED);
                    }
                }
                if (pendingRequest.tracker != null) {
                    dispatchResults(pendingRequest.tracker, permissions, results);
                }
            }
        });
        // finish does not wait for the executor; the runnable reads pendingRequest from this
        // instance.
        finish();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return pendingRequest;
    }

    @Override
    public void finish() {
        super.finish();
        // No animation for the activity shown next, and fade_out for this one as it leaves.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * One tracker plus every listener that asked under the same key, starting with the first.
     */
    private static class PendingRequest {

        private final TrackerPermission tracker;
        private final List<PermissionListener> listeners;

        private PendingRequest(TrackerPermission tracker, PermissionListener listener) {
            this.listeners = new ArrayList<>(1);
            this.tracker = tracker;
            this.listeners.add(listener);
        }
    }

    public interface PermissionListener {

        void onResult(String permission, boolean granted);
    }
}
