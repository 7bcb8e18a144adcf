// Stand-in for the maker's duration monitor (com.bytedance.article.common.monitor.DurationMonitor): hands the
// durations on to the monitor in the tree (com.bytedance.framwork.core.monitor.MonitorFacade).
package com.bytedance.article.common.monitor;

import com.bytedance.framwork.core.monitor.MonitorFacade;

import org.json.JSONObject;

public class DurationMonitor {
    public static void monitor(String key, JSONObject duration, JSONObject extra) {
        MonitorFacade.reportDurations(key, duration, extra);
    }
}
