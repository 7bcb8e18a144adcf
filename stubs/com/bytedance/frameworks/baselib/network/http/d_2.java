// Stand-in for the maker's network-stack hooks (com.bytedance.frameworks.baselib.network.http.d_2): the
// app's callbacks for common parameters and for request monitoring, set by com.bytedance.ttnet.d.
package com.bytedance.frameworks.baselib.network.http;

import java.util.Map;

public class d_2 {
    /** Request monitor: failed request, then succeeded request. */
    public interface e<T> {
        void a(long startTime, long sendStart, String url, String logType, T timing, Throwable throwable);

        void a(long startTime, long sendStart, String url, String logType, T timing);
    }

    /** App callbacks: request done with error / ok, common URL params, common params map, wait for device init. */
    public interface a<T> {
        void a(String url, Throwable e, long duration, T timing);

        void a(String url, long duration, T timing);

        String a(String url, boolean isSsl);

        void a(Map<String, String> params, boolean isSsl);

        void a();
    }

    public static a<?> callbacks;
    public static e<?> monitor;

    /** Puts the common parameters into the map through the app's callbacks. */
    public static void a(Map<String, String> params, boolean isSsl) {
        if (callbacks != null) callbacks.a(params, isSsl);
    }
}
