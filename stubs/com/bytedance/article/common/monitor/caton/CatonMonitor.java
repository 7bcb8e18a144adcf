// Stand-in for the maker's jank ("caton") monitor (com.bytedance.article.common.monitor.caton): times each
// message of the main looper and logs the ones that block it for longer than 300 ms.
package com.bytedance.article.common.monitor.caton;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

public class CatonMonitor {
    private static final CatonMonitor instance = new CatonMonitor();
    private static final long THRESHOLD_MS = 300;

    private boolean started;
    private long dispatchStart;

    public static CatonMonitor getInstance() {
        return instance;
    }

    public synchronized void start() {
        if (started) return;
        started = true;
        Looper.getMainLooper().setMessageLogging(line -> {
            if (line.startsWith(">>>>> Dispatching")) {
                dispatchStart = SystemClock.uptimeMillis();
            } else if (line.startsWith("<<<<< Finished")) {
                long cost = SystemClock.uptimeMillis() - dispatchStart;
                if (cost > THRESHOLD_MS) Log.w("CatonMonitor", "main thread blocked " + cost + " ms: " + line);
            }
        });
    }
}
