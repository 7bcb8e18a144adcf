/*
 * Receives per-permission results from PermissionManager and turns them into callbacks:
 * onPermissionDenied for a denial, and onAllPermissionsGranted once nothing is left pending.
 * handleResult maps a platform grant code to GRANTED or DENIED and passes it to handlePermission.
 * A true result from handlePermission tells the caller that this listener is finished. Callbacks
 * are posted to the main looper, so they run later on the main thread, never inside the
 * synchronized call.
 */
package com.ss.android.eyeu.permission;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public abstract class PermissionListener {

    public abstract void onAllPermissionsGranted();

    public abstract void onPermissionDenied(String permission);

    /**
     * Permissions still awaited; handlePermission removes each reported one, and a grant completes
     * the listener only when this set is empty.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);
    private static final String TAG = PermissionListener.class.getSimpleName();

    /**
     * Every callback is posted to this main looper, whatever thread delivers the result.
     */
    private Looper looper = Looper.getMainLooper();

    /**
     * 返回false，表示未找到的权限被认为失败。如果还有待处理的请求，仍会阻止通知侦听器。
     */
    public synchronized boolean onPermissionNotFound(String permission) {
        Log.d(TAG, "Permission not found: " + permission);
        return true;
    }

    /**
     * A code equal to PERMISSION_GRANTED counts as granted; any other code, such as
     * PERMISSION_DENIED, counts as denied.
     */
    protected final synchronized boolean handleResult(@NonNull String permission,
                                                      int grantResult) {
        return grantResult == PackageManager.PERMISSION_GRANTED ?
                handlePermission(permission, Permissions.GRANTED) :
                handlePermission(permission, Permissions.DENIED);
    }

    /**
     * Returns true when a callback has been posted and the listener needs no more results, and
     * false when it should keep receiving them. For example, a DENIED camera result posts
     * onPermissionDenied(CAMERA) and returns true. A GRANTED result while another permission is
     * still pending posts nothing and returns false.
     */
    protected final synchronized boolean handlePermission(@NonNull String permission,
                                                          Permissions status) {
        // The permission leaves the pending set first, whatever its status, so the empty checks
        // below see the set as it stands after this result.
        pendingPermissions.remove(permission);
        if (status == Permissions.GRANTED) {
            if (pendingPermissions.isEmpty()) {
                Handler handler = new Handler(looper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAllPermissionsGranted();
                    }
                });
                return true;
            }
        } else if (status == Permissions.DENIED) {
            Handler handler = new Handler(looper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPermissionDenied(permission);
                }
            });
            return true;
        } else if (status == Permissions.NOT_FOUND) {
            // If onPermissionNotFound returns false, the missing permission is handled like a
            // denial. If it returns true, the permission counts as satisfied and can complete the
            // request just as a grant would.
            if (!onPermissionNotFound(permission)) {
                Handler handler = new Handler(looper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPermissionDenied(permission);
                    }
                });
                return true;
            } else if (pendingPermissions.isEmpty()) {
                Handler handler = new Handler(looper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAllPermissionsGranted();
                    }
                });
                return true;
            }
        }
        return false;
    }
}
