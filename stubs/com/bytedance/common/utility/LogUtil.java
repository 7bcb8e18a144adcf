// Stand-in for the maker's LogUtil: writes to Logcat.
package com.bytedance.common.utility;

import android.util.Log;

public class LogUtil {
    public static void verbose(String tag, String msg) { Log.v(tag, msg); }
    public static void debug(String tag, String msg) { Log.d(tag, msg); }
    public static void error(String tag, String msg) { Log.e(tag, msg); }
}
