package com.ss.android.eyeu.edit.medialib.illustrator.utils;

/**
 * The same class as util.ScreenUtils under the name some callers use.
 */
public class ScreenUtils extends com.ss.android.eyeu.edit.medialib.illustrator.util.ScreenUtils {
}
