package com.ss.android.eyeu.edit.medialib.illustrator;

/**
 * The illustrator helpers under the nested names some callers use.
 */
public class IllustratorConfig {

    public static class BitmapIO extends com.ss.android.eyeu.edit.medialib.illustrator.util.BitmapIO {
    }

    public static class ScreenUtils extends com.ss.android.eyeu.edit.medialib.illustrator.util.ScreenUtils {
    }

    public static class DimenUtils extends com.ss.android.eyeu.edit.medialib.illustrator.util.DimenUtils {
    }

    public static class IllustratorLifecycle
            extends com.ss.android.eyeu.edit.medialib.illustrator.config.IllustratorLifecycle {
    }
}
