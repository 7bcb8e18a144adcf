// Stand-in for the maker's plugin framework (com.bytedance.frameworks.plugin): the host application's context,
// taken from the running ActivityThread.
package com.bytedance.frameworks.plugin;

import android.content.Context;

public class PluginContextHolder {
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
