package com.ss.android.eyeu.edit.medialib.illustrator.utils;

/**
 * The same class as util.BitmapIO under the name some callers use.
 */
public class BitmapIO extends com.ss.android.eyeu.edit.medialib.illustrator.util.BitmapIO {
}
