// Stand-in for the maker's network base library (com.bytedance.frameworks.baselib.network): holds the
// connectivity check that the monitor installs.
package com.bytedance.frameworks.baselib.network;

import android.content.Context;

public class NetworkCheckRegistry {
    public interface NetworkChecker {
        boolean isNetworkAvailable(Context context);
    }

    private static volatile NetworkChecker checker;

    public static void setNetworkChecker(NetworkChecker networkChecker) {
        checker = networkChecker;
    }
}
