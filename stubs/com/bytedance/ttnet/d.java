// Stand-in for the maker's network-stack setup (com.bytedance.ttnet.d): keeps the app's host delegate and
// hands its callbacks to d_2.
package com.bytedance.ttnet;

import android.content.Context;

import com.bytedance.frameworks.baselib.network.http.d_2;

public class d {
    private static c_2 host;

    public static void a(c_2 delegate) { host = delegate; }

    public static c_2 a() { return host; }

    public static void a(Context context, d_2.a<?> callbacks, d_2.e<?> monitor, Object cronet, boolean isOpenCronet) {
        d_2.callbacks = callbacks;
        d_2.monitor = monitor;
    }
}
