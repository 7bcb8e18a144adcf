// Stand-in for Tencent Bugly's crash reporting (com.tencent.bugly.crashreport.CrashReport): a crash service,
// not rebuilt; no server, it only keeps the app id it was started with.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String appId;

    public static void initCrashReport(Context context, String id, boolean debug) { appId = id; }
}
