package com.ss.android.eyeu.edit.medialib.illustrator.ratio;

/**
 * Names of the camera preview modes: 0 is 9:16, 1 is 3:4, 2 is 1:1 and 3 is 1:2.
 */
public class AspectRatioUtils {
    private static final String[] NAMES = {"9:16", "3:4", "1:1", "1:2"};

    public static String getName(int previewMode) {
        // A negative or too large mode gives "unknown" instead of throwing.
        return previewMode >= 0 && previewMode < NAMES.length ? NAMES[previewMode] : "unknown";
    }
}
