// Stand-in for the maker's LogUtils: writes to Logcat.
package com.bytedance.common.utility;

import android.util.Log;

public class LogUtils {
    public static void log(String tag, String msg) { Log.d(tag, msg); }
}
