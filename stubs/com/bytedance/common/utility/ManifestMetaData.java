// Stand-in for the maker's manifest meta-data reader (com.bytedance.common.utility.ManifestMetaData).
package com.bytedance.common.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestMetaData {
    private static Bundle metaData(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData == null ? new Bundle() : info.metaData;
    }

    public static String getString(Context context, String key) throws Exception {
        Object value = metaData(context).get(key);
        return value == null ? null : String.valueOf(value);
    }

    public static int getInt(Context context, String key) throws Exception {
        Object value = metaData(context).get(key);
        if (value == null) throw new IllegalArgumentException("no meta-data " + key);
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
    }
}
