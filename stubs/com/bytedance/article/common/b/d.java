// Stand-in for the maker's monitor facade (com.bytedance.article.common.b.d): no monitor server; switches
// are off and reports go to Logcat.
package com.bytedance.article.common.b;

import android.util.Log;

import org.json.JSONObject;

public class d {
    public static boolean a(String switchKey) { return false; }

    /** Failed API request. */
    public static void a(long duration, long sendTime, String url, String ip, String logType, int status, int netType, JSONObject extra) {
        Log.d("monitor", "api_error " + status + " " + url + " " + extra);
    }

    /** Any API request. */
    public static void b(long duration, long sendTime, String url, String ip, String logType, int status, int netType, JSONObject extra) {
        Log.d("monitor", "api_all " + status + " " + url + " " + extra);
    }

    public static void a(String monitorType, JSONObject json) {
        Log.d("monitor", monitorType + " " + json);
    }
}
