// Stand-in for the maker's network host config (com.bytedance.ttnet.config.AppConfig): told of failed requests, which
// it writes to Logcat.
package com.bytedance.ttnet.config;

import android.content.Context;
import android.util.Log;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance(Context context) { return instance; }

    /** A request to this URL failed. */
    public void onRequestFailed(String url) { Log.w("AppConfig", "request failed: " + url); }
}
