// Stand-in for the maker's app-log network helper (com.ss.android.common.applog.NetUtil): common request
// parameters, and an error status for a failed request.
package com.ss.android.common.applog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

public class NetUtil {
    public static void putCommonParams(Map<String, String> params, boolean isSsl) {
        for (Map.Entry<String, String> e : AppLog.commonParams().entrySet()) {
            if (e.getValue() != null) params.put(e.getKey(), e.getValue());
        }
    }

    /** 0 no error, 2 timeout, 3 unknown host, 4 refused, 1 any other exception. */
    public static int checkHttpRequestException(Throwable t, String[] remoteIp) {
        if (t == null) return 0;
        if (t instanceof SocketTimeoutException) return 2;
        if (t instanceof UnknownHostException) return 3;
        if (t instanceof ConnectException) return 4;
        return 1;
    }
}
