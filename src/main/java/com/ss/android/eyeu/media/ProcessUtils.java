/*
 * Finds the current process name by matching its own pid against the running app processes and
 * caches the first name found in a static field. isMainProcess compares that name with the
 * application's process name.
 */
package com.ss.android.eyeu.media;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;

/**
 * <p>获取进程相关信息<p/>
 */
public final class ProcessUtils {

    private static String currentProcessName = null;

    /**
     * 获取当前进程名
     *
     * @param context Context
     * @return 当前进程名
     */
    public static String getCurrentProcessName(Context context) {
        // Reads into a local copy; an empty cached value triggers a new lookup. When no pid
        // matches, null is returned and nothing is cached, so the next call searches again.
        String currentProcessName = ProcessUtils.currentProcessName;
        if (TextUtils.isEmpty(currentProcessName)) {
            currentProcessName = null;
            try {
                int myPid = Process.myPid();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                    if (appProcess.pid == myPid) {
                        currentProcessName = appProcess.processName;
                        ProcessUtils.currentProcessName = currentProcessName;
                        return currentProcessName;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentProcessName;
    }

    /**
     * 是否为主进程
     *
     * @param context Context
     * @return 是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        String currentProcessName = getCurrentProcessName(context);
        Logger.i("EP_Init", "currentProcessName: " + currentProcessName);
        // A null name, meaning the lookup failed, is treated as the main process.
        return (currentProcessName == null) || TextUtils.equals(
                context.getApplicationInfo().processName, currentProcessName);
    }
}
