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

import com.transsion.gamepay.core.AdConfig;
import com.transsion.gamepay.core.R;
import com.transsion.gamepay.core.track.PermissionTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions on behalf of callers. Callbacks cannot travel in intent extras, so they are
 * parked in a static map and only the packed key is sent.
 */
public class PermissionActivity extends AppCompatActivity {
    private static final boolean DEBUG = false;
    private static final String TAG = PermissionActivity.class.getSimpleName();
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String EXTRA_KEY = "key.data.key";
    private static final String EXTRA_PERMISSIONS = "key.data.permission";

    /**
     * Guarded by the class lock. An entry stays until an activity instance takes it with the
     * matching key.
     */
    private static final LongSparseArray<PermissionRequest> pendingRequests = new LongSparseArray<>(4);

    /**
     * 检查某个权限是否是已授权。
     *
     * @param permission 权限。
     * @return 如果已经授权，返回{@code true}，否则返回{@code false}。
     */
    public static boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求权限{@code permission}。
     *
     * @param context    上下文。
     * @param permission 权限。
     * @param callback   <code>permission</code>权限状态变化回调。
     * @param listener   used to track result.
     */
    public static void requestPermission(Context context, @NonNull String permission, @NonNull PermissionCallback callback,
                                         PermissionTracker listener) {
        if (hasPermission(context, permission)) {
            callback.onResult(permission, true);
            return;
        }

        // A null key means the same callback and listener pair already has a pending request for
        // this permission. The callback joined it, so no second activity is started.
        Long key = PermissionActivity.registerRequest(permission, callback, listener);
        if (key == null) {
            return;
        }

        Intent intent = new Intent(context, PermissionActivity.class);
        //额外参数
        intent.putExtra(EXTRA_PERMISSIONS, new String[]{permission});
        intent.putExtra(EXTRA_KEY, key);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static @Nullable Long registerRequest(String permission, PermissionCallback callback,
                                                  PermissionTracker listener) {
        // A null callback or listener counts as hash 0. The permission's hash is mixed into the
        // callback half, so a request for another permission gets its own key.
        long key = packKey((callback != null ? System.identityHashCode(callback) : 0) * 31 + permission.hashCode(),
                listener != null ? System.identityHashCode(listener) : 0);
        synchronized (PermissionActivity.class) {
            PermissionRequest request = pendingRequests.get(key);
            if (request == null) {
                request = new PermissionRequest(listener, callback);
                pendingRequests.put(key, request);
                return key;
            } else {
                // 相同回调与监听者已有未完成的请求，则对应callback列表里新增
                request.callbacks.add(callback);
                return null;
            }
        }
    }

    /**
     * Removes the entry, so each request is consumed by at most one activity instance.
     */
    private static @Nullable PermissionRequest takeRequest(@NonNull long key) {
        synchronized (PermissionActivity.class) {
            int index = pendingRequests.indexOfKey(key);
            PermissionRequest request = null;
            if (index >= 0) {
                request = pendingRequests.valueAt(index);
                pendingRequests.removeAt(index);
            }
            return request;
        }
    }

    private static long packKey(int callbackHash, int listenerHash) {
        // The high half holds the listener hash and the low half the callback hash. For example,
        // listener 0x2 and callback 0x1 give 0x0000000200000001. Masking stops a negative callback
        // hash from sign-extending over the listener half.
        return (((long) listenerHash) & 0xFFFFFFFFL) << 32 | (((long) callbackHash) & 0xFFFFFFFFL);
    }

    private @Nullable PermissionRequest request;
    private String[] permissions;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launch intent is kept when the activity is recreated, e.g. on rotation, so it names
        // the permissions and the key then too.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        permissions = bundle.getStringArray(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        long key = bundle.getLong(EXTRA_KEY);
        // getLong returns 0 when the key is absent, so 0 never names a request.
        if (key == 0) {
            finish();
            return;
        }

        // takeRequest removes the entry. A second launch with the same key finds nothing and
        // finishes. A recreated activity gets the request its previous instance retained.
        request = savedInstanceState == null ? takeRequest(key)
                : (PermissionRequest) getLastCustomNonConfigurationInstance();
        if (request == null) {
            finish();
            return;
        }
        // The permission dialog opened by the previous instance answers this one.
        if (savedInstanceState != null) {
            return;
        }

        if (request.listener != null) {
            // Start events go to the background executor, so tracker code stays off the main
            // thread.
            AdConfig.getGameInitializer().backgroundExecutor.execute(new Runnable() {
                @Override public void run() {
                    notifyResults(request.listener, permissions, null);
                }
            });
        }

        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                     @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            finish();
            return;
        }
        if (request == null) {
            finish();
            return;
        }

        // Callbacks run on the background executor, not the main thread. Each registered callback
        // gets one onResult per permission, and finish does not wait for them.
        AdConfig.getGameInitializer().backgroundExecutor.execute(new Runnable() {
            @Override public void run() {
                for (int i = 0, length = permissions.length; i < length; i++) {
                    String permission = permissions[i];
                    int result = grantResults[i];
                    boolean granted = result == PackageManager.PERMISSION_GRANTED;
                    for (PermissionCallback callback : request.callbacks) {
                        callback.onResult(permission, granted);
                    }
                }

                if (request.listener != null) {
                    notifyResults(request.listener, permissions, grantResults);
                }
            }
        });
        finish();
    }

    /**
     * Keeps the request across a recreation, e.g. on rotation, while the permission dialog shows.
     */
    @Override public Object onRetainCustomNonConfigurationInstance() {
        return request;
    }

    @Override public void finish() {
        super.finish();
        // Closes with a fade-out instead of the default transition.
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Null grantResults reports start events. Otherwise results are reported, indexed in step with
     * permissions.
     */
    private static void notifyResults(PermissionTracker listener, String[] permissions, int[] grantResults) {
        for (int i = 0, length = permissions.length; i < length; i++) {
            if (grantResults == null) {
                listener.onPermissionStart(permissions[i]);
            } else {
                listener.onPermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    public interface PermissionCallback {
        /**
         * 当一个权限请求结束后，以此回调出结果。
         *
         * @param permission 权限字符串。
         * @param granted    是否授权，{@code true}表示同意授权，{@code false}表示拒绝授权。
         */
        void onResult(@NonNull String permission, boolean granted);
    }

    /**
     * One listener plus every callback that joined the same pending request.
     */
    private static class PermissionRequest {
        private final PermissionTracker listener;
        private final List<PermissionCallback> callbacks;

        private PermissionRequest(PermissionTracker listener, PermissionCallback callback) {
            this.callbacks = new ArrayList<PermissionCallback>(1);
            this.listener = listener;
            callbacks.add(callback);
        }
    }
}
