// Stand-in for the maker's network host config (com.bytedance.ttnet.a.a): told of failed requests, which
// it writes to Logcat.
package com.bytedance.ttnet.a;

import android.content.Context;
import android.util.Log;

public class a {
    private static final a instance = new a();

    public static a a(Context context) { return instance; }

    /** A request to this URL failed. */
    public void d(String url) { Log.w("AppConfig", "request failed: " + url); }
}
