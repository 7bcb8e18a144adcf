// Stand-in for the maker's monitor header builder (com.bytedance.article.common.monitor.MonitorHeader):
// fills the header with app and device facts.
package com.bytedance.article.common.monitor;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorHeader {
    private static AppVersionProvider version;
    private static int aid;
    private static String channel;

    public static void setVersionProvider(AppVersionProvider provider) { version = provider; }
    public static void setAid(int appId) { aid = appId; }
    public static void setChannel(String ch) { channel = ch; }

    public static void fillHeader(JSONObject header, Context context) {
        try {
            header.put("aid", aid).put("channel", channel).put("package", context.getPackageName())
                    .put("os", "Android").put("os_version", Build.VERSION.RELEASE)
                    .put("device_model", Build.MODEL);
            if (version != null) {
                header.put("app_version", version.getVersionName()).put("version_code", version.getVersionCode())
                        .put("update_version_code", version.getUpdateVersionCode())
                        .put("manifest_version_code", version.getManifestVersionCode());
            }
        } catch (JSONException ignored) {
        }
    }
}
