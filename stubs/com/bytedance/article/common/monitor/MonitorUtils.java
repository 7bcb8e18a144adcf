// Stand-in for the maker's monitor facade (com.bytedance.article.common.monitor.MonitorUtils): hands switches and
// reports on to the monitor in the tree (com.bytedance.framwork.core.monitor.MonitorFacade).
package com.bytedance.article.common.monitor;

import com.bytedance.framwork.core.monitor.MonitorFacade;

import org.json.JSONObject;

public class MonitorUtils {
    public static boolean isServiceAllowed(String switchKey) { return MonitorFacade.isServiceAllowed(switchKey); }

    /** Failed API request. */
    public static void monitorApiError(long duration, long sendTime, String url, String ip, String logType, int status, int netType, JSONObject extra) {
        MonitorFacade.reportApiError(duration, sendTime, url, ip, logType, status, extra);
    }

    /** Any API request. */
    public static void monitorApiAll(long duration, long sendTime, String url, String ip, String logType, int status, int netType, JSONObject extra) {
        MonitorFacade.reportApiAll(duration, sendTime, url, ip, logType, status, extra);
    }

    public static void monitorLog(String monitorType, JSONObject json) {
        MonitorFacade.reportLog(monitorType, json);
    }
}
