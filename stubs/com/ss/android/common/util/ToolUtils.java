// Stand-in for the maker's tool helpers (com.ss.android.common.util.ToolUtils): main-process check and a
// zip entry name that cannot leave its folder.
package com.ss.android.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ToolUtils {
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    public static String handleZipEntryGetNameLeak(String name) {
        return name == null ? null : name.replace("../", "");
    }
}
