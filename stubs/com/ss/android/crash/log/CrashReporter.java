// Stand-in for the maker's crash reporter (com.ss.android.crash.log.CrashReporter): no server, it only keeps the
// header provider that a report would carry.
package com.ss.android.crash.log;

import android.content.Context;

import java.util.Map;

public class CrashReporter {
    public interface HeaderProvider {
        Map<String, Object> getHeader();
    }

    private static CrashReporter instance;
    private HeaderProvider headerProvider;

    public static synchronized CrashReporter getInstance(Context context) {
        if (instance == null) instance = new CrashReporter();
        return instance;
    }

    /** Starts crash capture for java, native and ANR crashes. */
    public void init(HeaderProvider provider, boolean java, boolean nativeCrash, boolean anr) {
        // Only keeps the provider; captures no crash.
        headerProvider = provider;
    }
}
