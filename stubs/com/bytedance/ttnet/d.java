// Stand-in for the maker's network-stack setup (com.bytedance.ttnet.d): keeps the app's host delegate and
// hands its callbacks to NetworkParams.
package com.bytedance.ttnet;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;

public class d {
    private static c_2 host;

    public static void a(c_2 delegate) { host = delegate; }

    public static c_2 a() { return host; }

    public static void a(Context context, NetworkParams.ApiCallbacks<?> callbacks, NetworkParams.ApiMonitorListener<?> monitor, Object cronet, boolean isOpenCronet) {
        NetworkParams.callbacks = callbacks;
        NetworkParams.monitor = monitor;
    }
}
