// Stand-in for the maker's debug-command handler (com.bytedance.article.common.monitor.debug): the maker's
// server may ask the app for debug data; here the request is logged and nothing is collected or sent.
package com.bytedance.article.common.monitor.debug;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class DebugSettingsHandler {
    public DebugSettingsHandler(Context context) {
    }

    public void handleSettings(JSONObject settings) {
        Log.i("DebugSettingsHandler", "debug settings ignored: " + settings);
    }
}
