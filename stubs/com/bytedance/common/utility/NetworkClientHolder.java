// Stand-in for the maker's network client holder (com.bytedance.common.utility.NetworkClientHolder).
package com.bytedance.common.utility;

import com.bytedance.article.common.network.DefaultNetworkClient;

public class NetworkClientHolder {
    private static DefaultNetworkClient client;

    public static void setClient(DefaultNetworkClient c) { client = c; }
}
