/*
 * Isolates the API 23 rationale query so that callers can guard it by version.
 */
package com.ss.android.eyeu.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

public class RationaleHelper {

   /**
    * TargetApi only silences lint; callers must still check the version, as PermissionUtils does.
    */
   @TargetApi(Build.VERSION_CODES.M)
   public static boolean shouldShowRationale(Activity activity, String permission) {
      return activity.shouldShowRequestPermissionRationale(permission);
   }
}
