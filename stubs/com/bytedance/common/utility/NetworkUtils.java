// Stand-in for the maker's NetworkUtils (com.bytedance.common.utility): connectivity, answered by the
// other NetworkUtils stand-in (com.ss.android.common.util).
package com.bytedance.common.utility;

import android.content.Context;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        return com.ss.android.common.util.NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return com.ss.android.common.util.NetworkUtils.isWifi(context);
    }
}
