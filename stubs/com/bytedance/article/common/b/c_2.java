// Stand-in for the maker's monitor header builder (com.bytedance.article.common.b.c_2): fills the header
// with app and device facts.
package com.bytedance.article.common.b;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class c_2 {
    private static a_2 version;
    private static int aid;
    private static String channel;

    public static void a(a_2 provider) { version = provider; }
    public static void a(int appId) { aid = appId; }
    public static void a(String ch) { channel = ch; }

    public static void a(JSONObject header, Context context) {
        try {
            header.put("aid", aid).put("channel", channel).put("package", context.getPackageName())
                    .put("os", "Android").put("os_version", Build.VERSION.RELEASE)
                    .put("device_model", Build.MODEL);
            if (version != null) {
                header.put("app_version", version.a()).put("version_code", version.b())
                        .put("update_version_code", version.c()).put("manifest_version_code", version.d());
            }
        } catch (JSONException ignored) {
        }
    }
}
