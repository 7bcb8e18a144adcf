// Stand-in for the maker's monitor facade (com.bytedance.article.common.monitor.MonitorUtils): hands switches and
// reports on to the monitor in the tree (com.bytedance.framwork.core.monitor.c).
package com.bytedance.article.common.monitor;

import com.bytedance.framwork.core.monitor.c;

import org.json.JSONObject;

public class MonitorUtils {
    public static boolean isServiceAllowed(String switchKey) { return c.a(switchKey); }

    /** Failed API request. */
    public static void monitorApiError(long duration, long sendTime, String url, String ip, String logType, int status, int netType, JSONObject extra) {
        c.a(duration, sendTime, url, ip, logType, status, extra);
    }

    /** Any API request. */
    public static void monitorApiAll(long duration, long sendTime, String url, String ip, String logType, int status, int netType, JSONObject extra) {
        c.b(duration, sendTime, url, ip, logType, status, extra);
    }

    public static void monitorLog(String monitorType, JSONObject json) {
        c.a(monitorType, json);
    }
}
