/*
 * Lets a listener receive the settings-bound denials together; PermissionManager then calls
 * onBatchDenied instead of the per-permission handling.
 */
package com.ss.android.eyeu.permission;

public abstract class BatchPermissionListener extends PermissionListener {

    /**
     * 有权限被拒绝且需要去设置页开启时，通过此接口返回这些被拒绝的权限
     */
    public abstract void onBatchDenied(String[] permission);
}
