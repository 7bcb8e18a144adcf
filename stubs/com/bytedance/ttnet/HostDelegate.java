// Stand-in for the maker's network-stack host interface (com.bytedance.ttnet.HostDelegate) that the app implements.
package com.bytedance.ttnet;

import android.content.Context;
import android.location.Address;

import org.json.JSONObject;

import java.util.Map;

public interface HostDelegate {
    Context getContext();
    boolean b();
    void onNetworkEvent(Context context, String label, String time);
    void onNetworkEvent(Context context, JSONObject json);
    Address getLocationAddress(Context context);
    String executeGet(int workType, String url) throws Exception;
    int checkHttpRequestException(Throwable e, String[] remoteIp);
    void sendMonitorLog(String monitorType, JSONObject json);
    int getProviderInt(Context context, String name, int defaultValue);
    String getProviderString(Context context, String name, String defaultValue);
    void saveMapToProvider(Context context, Map<String, ?> values);
    String[] getDnsHosts();
    String getHostSuffix();
    String e();
}
