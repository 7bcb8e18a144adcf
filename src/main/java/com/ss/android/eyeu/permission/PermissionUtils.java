/*
 * Wraps permission checks so that a failing check or an older platform version still gives a
 * defined answer.
 */
package com.ss.android.eyeu.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.annotation.NonNull;


public class PermissionUtils {

   public static int checkPermission(@NonNull Context context, @NonNull String permission) {
      // An explicit check is needed because @NonNull is only an annotation and does not stop a
      // null at run time.
      if (permission == null) {
         throw new IllegalArgumentException("permission is null");
      }

      try {
         return context.checkPermission(permission, Process.myPid(), Process.myUid());
      } catch (Throwable t) {
         t.printStackTrace();
         // If the platform check throws, the permission is assumed granted below Android 6.0,
         // where permissions are granted at install, and denied from 6.0 on.
         return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            ? PackageManager.PERMISSION_GRANTED
            : PackageManager.PERMISSION_DENIED;
      }
   }

   public static boolean shouldShowRationale(@NonNull Activity activity,
         @NonNull String permission) {
      // Short-circuiting keeps the API 23 call in RationaleHelper from running on older versions,
      // where the answer is always false.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
         && RationaleHelper.shouldShowRationale(activity, permission);
   }
}
