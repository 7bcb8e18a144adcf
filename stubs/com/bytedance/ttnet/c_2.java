// Stand-in for the maker's network-stack host interface (com.bytedance.ttnet.c_2) that the app implements.
package com.bytedance.ttnet;

import android.content.Context;
import android.location.Address;

import org.json.JSONObject;

import java.util.Map;

public interface c_2 {
    Context a();
    boolean b();
    void a(Context context, String label, String time);
    void a(Context context, JSONObject json);
    Address a(Context context);
    String a(int workType, String url) throws Exception;
    int a(Throwable e, String[] remoteIp);
    void a(String monitorType, JSONObject json);
    int a(Context context, String name, int defaultValue);
    String b(Context context, String name, String defaultValue);
    void a(Context context, Map<String, ?> values);
    String[] c();
    String d();
    String e();
}
