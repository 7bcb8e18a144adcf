// Stand-in for the maker's monitor version provider (com.bytedance.article.common.monitor.AppVersionProvider).
package com.bytedance.article.common.monitor;

public interface AppVersionProvider {
    String getVersionName();
    int getVersionCode();
    int getUpdateVersionCode();
    int getManifestVersionCode();
}
