package com.ss.android.eyeu.media;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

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
        // A width of 0 means init has not run yet.
        if (screenWidth == 0) {
            init(context);
        }
        // the bar takes what the display has beyond the usable height
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // Example: a real height of 1920 and a usable height of 1794 give a 126 px bar. The width
        // comes from the cached metrics.
        return new Point(screenWidth, real.y - usable.y);
    }
}
