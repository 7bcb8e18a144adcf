// Stand-in for the maker's file-upload command handler (com.bytedance.article.common.monitor.file): the maker's
// server may ask the app for files; here the request is logged and no file is sent.
package com.bytedance.article.common.monitor.file;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class FileSettingsHandler {
    public FileSettingsHandler(Context context) {
    }

    public void handleSettings(JSONObject settings) {
        Log.i("FileSettingsHandler", "file settings ignored: " + settings);
    }
}
