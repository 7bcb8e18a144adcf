// Stand-in for the maker's default network client (com.bytedance.article.common.network.DefaultNetworkClient);
// requests go through com.ss.android.common.util.NetworkUtils.
package com.bytedance.article.common.network;

public class DefaultNetworkClient {
}
