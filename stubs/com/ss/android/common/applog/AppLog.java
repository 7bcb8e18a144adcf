// Stand-in for the maker's app log (com.ss.android.common.applog.AppLog): no server. init() gives the app a
// device id and install id kept in its own preferences, then tells the config listener on the main thread;
// common URL parameters are built from the app context. Events go to AppLogNewUtils.
package com.ss.android.common.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.AppContext;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AppLog {
    public interface ConfigUpdateListenerEnhanced {
        void handleConfigUpdate(JSONObject json);
        void onConfigUpdate();
        void onRemoteConfigUpdate(boolean serverChanged);
    }

    public interface ILogEncryptConfig {
        boolean getEncryptSwitch();
        boolean getEventV3Switch();
        boolean getRecoverySwitch();
    }

    private static ConfigUpdateListenerEnhanced configListener;
    private static AppContext appContext;
    private static String channel, language, region;
    private static int appId;
    private static Bundle customHeader = new Bundle();
    private static volatile String deviceId = "", installId = "";

    public static void setConfigUpdateListener(ConfigUpdateListenerEnhanced l) { configListener = l; }
    public static void setAppContext(AppContext c) { appContext = c; }
    public static void setChannel(String c) { channel = c; }
    public static void setAppId(int id) { appId = id; }
    public static void setLogEncryptConfig(ILogEncryptConfig config) { }
    public static void setCustomerHeader(Bundle header) { customHeader = header; }
    public static void setAppLanguage(String l) { language = l; }
    public static void setAppRegion(String r) { region = r; }
    public static String getServerDeviceId() { return deviceId; }
    public static String getInstallId() { return installId; }

    /** Device registration: the ids are made once per install and kept. */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        if (!prefs.contains("device_id")) {
            prefs.edit().putString("device_id", String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE))
                    .putString("install_id", String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE)).commit();
        }
        deviceId = prefs.getString("device_id", "");
        installId = prefs.getString("install_id", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (configListener != null) configListener.onConfigUpdate();
        });
    }

    /** The ids are set in init(), so there is nothing to wait for. */
    public static void tryWaitDeviceInit() { }

    public static void onActivityCreate(Activity activity) { }
    public static void onResume(Activity activity) { }
    public static void onPause(Activity activity) { }

    static Map<String, String> commonParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("device_id", deviceId);
        params.put("iid", installId);
        params.put("aid", String.valueOf(appId));
        params.put("channel", channel);
        if (appContext != null) {
            params.put("app_name", appContext.getAppName());
            params.put("version_code", String.valueOf(appContext.getVersionCode()));
            params.put("version_name", appContext.getVersion());
        }
        params.put("device_platform", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_model", Build.MODEL);
        params.put("language", language);
        params.put("region", region);
        for (String key : customHeader.keySet()) params.put(key, String.valueOf(customHeader.get(key)));
        return params;
    }

    public static String addCommonParams(String url, boolean isSsl) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : commonParams().entrySet()) {
            if (e.getValue() != null) builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }
}
