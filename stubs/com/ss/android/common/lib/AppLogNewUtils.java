// Stand-in for the maker's event upload (com.ss.android.common.lib.AppLogNewUtils): no server; each event is
// written to Logcat and kept in memory, where a test can read it.
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLogNewUtils {
    /** Sent events: {"event": name, "params": {...}}. */
    public static final List<JSONObject> events = new ArrayList<>();

    public static void onEventV3(String event, JSONObject params) {
        Log.d("AppLog", event + " " + params);
        try {
            synchronized (events) {
                events.add(new JSONObject().put("event", event).put("params", params));
            }
        } catch (Exception ignored) {
        }
    }
}
