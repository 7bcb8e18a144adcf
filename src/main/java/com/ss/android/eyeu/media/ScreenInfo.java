package com.ss.android.eyeu.media;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen facts read once from the display: its size and the navigation bar size.
 */
public class ScreenInfo {
    private static int screenWidth;
    private static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * The navigation bar as a size: x is the screen width, y the bar height (0 when the system has
     * none).
     */
    public static Point getNavigationBarSize(Context context) {
        if (screenWidth == 0) {
            init(context);
        }
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
        return new Point(screenWidth, height);
    }
}
