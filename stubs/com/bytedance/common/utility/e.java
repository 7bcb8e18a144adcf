// Stand-in for the maker's logger under its shortened name (com.bytedance.common.utility.e): Logcat with a level.
package com.bytedance.common.utility;

import android.util.Log;

public class e {
    private static int level = Log.INFO;

    /** Whether debug output is on. */
    public static boolean a() { return level <= Log.DEBUG; }

    /** Sets the lowest level that is written. */
    public static void a(int l) { level = l; }

    public static void b(String tag, String msg) { if (level <= Log.DEBUG) Log.d(tag, msg); }
    public static void c(String tag, String msg) { if (level <= Log.INFO) Log.i(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
