/*
 * Every event sent through this class goes to AppLogNewUtils.onEventV3 with the event name and a
 * JSON payload. The helpers for no parameter, one string or one int build that payload and funnel
 * into logEventWithParams. logEventWithParams adds a "face_detect" field, read from the face
 * detect policy in AppSettings, before sending.
 */
package com.ss.android.eyeu.analytics;

import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.eyeu.common.main.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogger {

    /**
     * Sends the event with a payload that holds only the "face_detect" field added by
     * logEventWithParams.
     */
    public static void logEvent(String eventName)
    {
        logEventWithParams(eventName, new JSONObject());
    }

    /**
     * The caller's JSONObject is changed in place, and any "face_detect" key it already holds is
     * overwritten. Any exception, from put or from the send, is printed and dropped, so the event
     * is lost without the caller knowing.
     */
    public static void logEventWithParams(String event, JSONObject params)
    {
        try {
            String faceDetectType;
            // Policy 0 maps to "sense_time_detect" and 1 to "ai_lab_detect". Any other value, for
            // example 2 or -1, maps to "default".
            if (AppSettings.getInstance().getFaceDetectPolicy() == 0)
            {
                faceDetectType = "sense_time_detect";
            }
            else
            if (AppSettings.getInstance().getFaceDetectPolicy() == 1)
            {
                faceDetectType = "ai_lab_detect";
            }
            else
            {
                faceDetectType = "default";
            }
            params.put("face_detect", faceDetectType);
            AppLogNewUtils.onEventV3(event, params);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * If put fails, the event is still sent with only the face_detect field.
     */
    public static void logEventWithStringParam(String eventName, String key, String value) {
        JSONObject params = new JSONObject();
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEventWithParams(eventName, params);
    }

    /**
     * If put fails, the event is still sent with only the face_detect field.
     */
    public static void logEventWithIntParam(String eventName, String key, int value) {
        JSONObject params = new JSONObject();
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEventWithParams(eventName, params);
    }
}
