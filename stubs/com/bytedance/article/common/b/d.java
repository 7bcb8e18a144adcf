// Stand-in for the maker's monitor facade (com.bytedance.article.common.b.d): hands switches and reports on to
// the monitor in the tree (com.bytedance.framwork.core.monitor.c).
package com.bytedance.article.common.b;

import com.bytedance.framwork.core.monitor.c;

import org.json.JSONObject;

public class d {
    public static boolean a(String switchKey) { return c.a(switchKey); }

    /** Failed API request. */
    public static void a(long duration, long sendTime, String url, String ip, String logType, int status, int netType, JSONObject extra) {
        c.a(duration, sendTime, url, ip, logType, status, extra);
    }

    /** Any API request. */
    public static void b(long duration, long sendTime, String url, String ip, String logType, int status, int netType, JSONObject extra) {
        c.b(duration, sendTime, url, ip, logType, status, extra);
    }

    public static void a(String monitorType, JSONObject json) {
        c.a(monitorType, json);
    }
}
