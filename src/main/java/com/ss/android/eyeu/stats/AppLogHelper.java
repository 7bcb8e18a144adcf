package com.ss.android.eyeu.stats;

import com.ss.android.eyeu.analytics.EventLogger;

import org.json.JSONObject;

/**
 * App log events with one parameter or a JSON set of them; sent through EventLogger.
 */
public class AppLogHelper {

    public static void onEvent(String event, String key, int value) {
        EventLogger.logEventWithIntParam(event, key, value);
    }

    public static void onEvent(String event, String key, String value) {
        EventLogger.logEventWithStringParam(event, key, value);
    }

    public static void onEvent(String event, JSONObject params) {
        // A null params is sent as an empty object, so the event is still logged.
        EventLogger.logEventWithParams(event, params != null ? params : new JSONObject());
    }
}
