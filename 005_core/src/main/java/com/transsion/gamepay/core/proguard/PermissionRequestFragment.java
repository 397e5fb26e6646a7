/*
 * Requests one runtime permission at a time through a headless fragment and fans the answer out to
 * callbacks. The static entry points answer at once when the permission is already granted.
 * Otherwise they find or add a fragment tagged with that permission, attach the callback and
 * listener, and commit. onCreate then issues the system request, first posting a pre-request
 * notice if a listener is set. onRequestPermissionsResult drains the callback list under the
 * fragment's lock, posts the results through pendingCallbacks.execute, and removes the fragment.
 */
package com.transsion.gamepay.core.proguard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.transsion.gamepay.core.GameInitializerProvider;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestFragment extends Fragment {
    
    /**
     * Checked in onRequestPermissionsResult to tell this fragment's own request apart from any
     * other result delivered to it.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x00000001;
    private static final String EXTRA_PERMISSIONS_KEY = "key.data.permission";

    /**
     * Guarded by this fragment's monitor. A recreated instance starts with an empty list, because
     * callbacks only arrive through addCallback.
     */
    private final List<PermissionCallback> callbacks;
    private String[] permissions;
    private MessageCallback listener;

    public PermissionRequestFragment() {
        this.callbacks = new ArrayList<>(1);
    }

    /**
     * A permission that is already granted is answered synchronously on the caller's thread with
     * true; no fragment is created and the listener is not told.
     */
    private static void requestPermissionInternal(Context context,
                                                  FragmentManager manager,
                                                  String permission,
                                                  PermissionCallback callback,
                                                  MessageCallback listener) {
        if (ActivityCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionResult(permission, true);
            return;
        }
        // One tag per permission, so repeated requests for the same permission in the same
        // FragmentManager share one fragment and the system request it already issued.
        String tag = PermissionRequestFragment.class.getCanonicalName() + "_" + permission;
        final FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment;
        if ((fragment = manager.findFragmentByTag(tag)) == null) {
            fragment = new PermissionRequestFragment();
            final Bundle bundle = new Bundle();
            bundle.putStringArray(EXTRA_PERMISSIONS_KEY,
                    new String[]{permission});
            fragment.setArguments(bundle);
            ((PermissionRequestFragment) fragment).addCallback(callback);
            ((PermissionRequestFragment) fragment).setListener(listener);
            transaction.add(fragment, tag);
        } else {
            // A fragment already under this tag is reused: this caller joins its pending request,
            // and its max lifecycle is raised to RESUMED.
            ((PermissionRequestFragment) fragment).addCallback(callback);
            ((PermissionRequestFragment) fragment).setListener(listener);
            transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
        }
        // The commit is asynchronous, so onCreate runs later; allowing state loss keeps the commit
        // from throwing if the host has already saved its state.
        transaction.commitAllowingStateLoss();
    }

    public static void requestPermissionsFromFragment(Fragment source,
                                                      String permission,
                                                      PermissionCallback callback,
                                                      MessageCallback listener) {
        FragmentActivity activity;
        // A detached fragment has no host activity to request from, so the callback hears false at
        // once.
        if ((activity = source.getActivity()) == null) {
            callback.onPermissionResult(permission, false);
            return;
        }
        // The activity's own FragmentManager is used instead of the source fragment's child
        // manager, so requests from fragments and from the activity share tags.
        requestPermissionInternal(activity, activity.getSupportFragmentManager(),
                permission, callback, listener);
    }

    public static void requestPermissionsFromActivity(FragmentActivity source,
                                                      String permission,
                                                      PermissionCallback callback,
                                                      MessageCallback listener) {
        requestPermissionInternal(source, source.getSupportFragmentManager(), permission, callback, listener);
    }

    /**
     * Synchronized against the snapshot in onRequestPermissionsResult, so each callback lands
     * wholly before or after the copy, never in a half-copied list.
     */
    private void addCallback(PermissionCallback callback) {
        synchronized (this) {
            callbacks.add(callback);
        }
    }

    /**
     * Overwrites any earlier listener, so when a fragment is reused only the most recent caller's
     * listener is notified.
     */
    private void setListener(MessageCallback listener) {
        this.listener = listener;
    }

    /**
     * A null grantResults sends the one-argument onMessage for each permission. Otherwise the
     * two-argument form pairs permission i with grantResults[i], so grantResults must be at least
     * as long as permissions.
     */
    private static void notifyResults(MessageCallback listener, String[] permissions, int[] grantResults) {
        for (int i = 0, l = permissions.length; i < l; ++i) {
            if (grantResults == null) {
                listener.onMessage(permissions[i]);
            } else {
                listener.onMessage(permissions[i],
                        grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    /**
     * Removes this fragment from its activity, and does nothing once it is detached.
     */
    private void dismiss() {
        FragmentActivity activity;
        if ((activity = getActivity()) == null) return;
        activity.getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so after recreation the permissions
        // come from onSaveInstanceState.
        Bundle bundle = savedInstanceState;
        if (savedInstanceState == null) bundle = getArguments();
        if (bundle == null) {
            dismiss();
            return;
        }
        permissions = bundle.getStringArray(EXTRA_PERMISSIONS_KEY);
        // A null or empty array returns without a request and leaves the fragment in place.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        // Only the static entry points set the listener, so after recreation it is null and no
        // pre-request notice is posted.
        if (listener != null) {
            GameInitializerProvider.get().pendingCallbacks.execute(new Runnable() {
                @Override
                public void run() {
                    notifyResults(listener, permissions, null);
                }
            });
        }
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the permission array so a recreated fragment can read it again in onCreate.
        outState.putStringArray(EXTRA_PERMISSIONS_KEY, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            // 不是我们申请的请求结果
            dismiss();
            return;
        }
        final ArrayList<PermissionCallback> pending;
        // Copying and clearing under the lock hands each queued callback to this result only once,
        // while addCallback can still run on other threads.
        synchronized (this) {
            pending = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        // A fragment recreated from saved state has no callbacks, so it arrives here and is
        // removed without notifying the listener.
        if (pending.isEmpty()) {
            dismiss();
            return;
        }
        // For permissions {p} with grantResults {PERMISSION_GRANTED} and two pending callbacks,
        // each callback receives (p, true) once. Then the listener, read when the runnable runs,
        // gets the two-argument message.
        GameInitializerProvider.get().pendingCallbacks.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0, resultLen = permissions.length; i < resultLen; ++i) {
                    String permission = permissions[i];
                    int result = grantResults[i];
                    for (PermissionCallback cb : pending) {
                        cb.onPermissionResult(permission,
                                result == PackageManager.PERMISSION_GRANTED);
                    }
                }
                if (listener != null) notifyResults(listener, permissions, grantResults);
            }
        });
        // Removal is committed right away rather than after the posted runnable, which holds its
        // own copies of the callbacks and results.
        dismiss();
    }

    /**
     * Receives one call per requested permission, saying whether it was granted.
     */
    public interface PermissionCallback {

        void onPermissionResult(String permission, boolean granted);
    }
}
