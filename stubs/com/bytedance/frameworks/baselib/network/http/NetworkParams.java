// Stand-in for the maker's network-stack hooks (com.bytedance.frameworks.baselib.network.http.NetworkParams): the
// app's callbacks for common parameters and for request monitoring, set by com.bytedance.ttnet.TTNetInit.
package com.bytedance.frameworks.baselib.network.http;

import java.util.Map;

public class NetworkParams {
    /** Request monitor: failed request, then succeeded request. */
    public interface ApiMonitorListener<T> {
        void monitorApiError(long startTime, long sendStart, String url, String logType, T timing, Throwable throwable);

        void monitorApiOk(long startTime, long sendStart, String url, String logType, T timing);
    }

    /** App callbacks: request done with error / ok, common URL params, common params map, wait for device init. */
    public interface ApiCallbacks<T> {
        void onApiError(String url, Throwable e, long duration, T timing);

        void onApiOk(String url, long duration, T timing);

        String addCommonParams(String url, boolean isSsl);

        void putCommonParams(Map<String, String> params, boolean isSsl);

        void onTryInit();
    }

    public static ApiCallbacks<?> callbacks;
    public static ApiMonitorListener<?> monitor;

    /** Puts the common parameters into the map through the app's callbacks. */
    public static void putCommonParams(Map<String, String> params, boolean isSsl) {
        if (callbacks != null) callbacks.putCommonParams(params, isSsl);
    }
}
