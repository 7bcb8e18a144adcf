// Stand-in for the maker's network-stack setup (com.bytedance.ttnet.TTNetInit): keeps the app's host delegate and
// hands its callbacks to NetworkParams.
package com.bytedance.ttnet;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.NetworkParams;

public class TTNetInit {
    private static HostDelegate host;

    public static void setHostDelegate(HostDelegate delegate) { host = delegate; }

    public static HostDelegate getHostDelegate() { return host; }

    public static void init(Context context, NetworkParams.ApiCallbacks<?> callbacks, NetworkParams.ApiMonitorListener<?> monitor, Object cronet, boolean isOpenCronet) {
        NetworkParams.callbacks = callbacks;
        NetworkParams.monitor = monitor;
    }
}
