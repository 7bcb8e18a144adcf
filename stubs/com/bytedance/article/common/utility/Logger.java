// Stand-in for the maker's logging utility (com.bytedance.article.common.utility.Logger): Logcat with a level.
package com.bytedance.article.common.utility;

import android.util.Log;

public class Logger {
    private static int level = Log.INFO;

    public static void setLogLevel(int l) { level = l; }

    /** Whether debug output is on. */
    public static boolean isDebug() { return level <= Log.DEBUG; }

    public static void v(String tag, String msg) { if (level <= Log.VERBOSE) Log.v(tag, msg); }
    public static void d(String tag, String msg) { if (level <= Log.DEBUG) Log.d(tag, msg); }
    public static void i(String tag, String msg) { if (level <= Log.INFO) Log.i(tag, msg); }
    public static void w(String tag, String msg) { Log.w(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
