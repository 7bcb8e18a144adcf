// Stand-in for the maker's crash reporter (com.ss.android.crash.log.k): no server, it only keeps the
// header provider that a report would carry.
package com.ss.android.crash.log;

import android.content.Context;

import java.util.Map;

public class k {
    public interface a {
        Map<String, Object> a();
    }

    private static k instance;
    private a headerProvider;

    public static synchronized k a(Context context) {
        if (instance == null) instance = new k();
        return instance;
    }

    /** Starts crash capture for java, native and ANR crashes. */
    public void a(a provider, boolean java, boolean nativeCrash, boolean anr) {
        headerProvider = provider;
    }
}
