/*
 * Keeps the screen size in pixels in shared static fields. They are first read from the system
 * resources, and each getScreenSize call overwrites them with the given context's display metrics.
 */
package com.ss.android.eyeu.edit.medialib.illustrator.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels; IllustratorLifecycle refreshes it for each resumed activity.
 */
public class ScreenUtils {

    /**
     * Read once when the class loads, before any activity context is available.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        return new Point(screenWidth, screenHeight);
    }
}
