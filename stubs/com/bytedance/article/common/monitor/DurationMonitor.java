// Stand-in for the maker's duration monitor (com.bytedance.article.common.monitor.DurationMonitor): no
// monitor server; durations go to Logcat.
package com.bytedance.article.common.monitor;

import android.util.Log;

import org.json.JSONObject;

public class DurationMonitor {
    public static void monitor(String key, JSONObject duration, JSONObject extra) {
        Log.d("monitor", key + " " + duration + " " + extra);
    }
}
