// Stand-in for the maker's app-info interface (com.ss.android.common.AppContext) that the application implements.
package com.ss.android.common;

import android.content.Context;

public interface AppContext {
    Context getContext();
    String getStringAppName();
    String getAppName();
    String getVersion();
    String getFeedbackAppKey();
    String getChannel();
    String getTweakedChannel();
    int getVersionCode();
    String getAppDeviceId();
    int getUpdateVersionCode();
    int getManifestVersionCode();
    String getManifestVersion();
    int getAid();
    String getAbClient();
    long getAbFlag();
    String getAbVersion();
    String getAbGroup();
    String getAbFeature();
}
