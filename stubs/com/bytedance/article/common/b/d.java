// Stand-in for the maker's monitor facade (com.bytedance.article.common.b.d): hands switches and reports on to
// the monitor in the tree (com.bytedance.framwork.core.monitor.MonitorFacade).
package com.bytedance.article.common.b;

import com.bytedance.framwork.core.monitor.MonitorFacade;

import org.json.JSONObject;

public class d {
    public static boolean a(String switchKey) { return MonitorFacade.isServiceAllowed(switchKey); }

    /** Failed API request. */
    public static void a(long duration, long sendTime, String url, String ip, String logType, int status, int netType, JSONObject extra) {
        MonitorFacade.reportApiError(duration, sendTime, url, ip, logType, status, extra);
    }

    /** Any API request. */
    public static void b(long duration, long sendTime, String url, String ip, String logType, int status, int netType, JSONObject extra) {
        MonitorFacade.reportApiAll(duration, sendTime, url, ip, logType, status, extra);
    }

    public static void a(String monitorType, JSONObject json) {
        MonitorFacade.reportLog(monitorType, json);
    }
}
