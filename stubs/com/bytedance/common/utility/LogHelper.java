// Stand-in for the maker's LogHelper: writes to Logcat.
package com.bytedance.common.utility;

import android.util.Log;

public class LogHelper {
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
