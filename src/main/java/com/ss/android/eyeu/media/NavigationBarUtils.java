/*
 * Reads the navigation-bar height in pixels from the framework's dimen resources, picking the
 * portrait or landscape entry by the current orientation. Returns 0 below API 14 or when the
 * resource does not exist.
 */
package com.ss.android.eyeu.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

public class NavigationBarUtils {
    @TargetApi(14)
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int height = 0;
        if (Build.VERSION.SDK_INT >= 14) {
            height = getDimenHeight(resources, isPortrait(activity) ?
                    "navigation_bar_height" : "navigation_bar_height_landscape");
        }
        return height;
    }

    private static int getDimenHeight(Resources resources, String dimenName) {
        // getIdentifier returns 0 for an unknown name, so the height stays 0.
        int resourceId = resources.getIdentifier(dimenName, "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static boolean isPortrait(Activity activity) {
        // Only ORIENTATION_PORTRAIT counts as portrait; any other value selects the landscape
        // dimen.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
