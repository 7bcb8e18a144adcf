/*
 * Static helpers that rotate, scale, save and recycle Android bitmaps. rotate and resize return
 * bitmaps made by the platform's createBitmap calls. Both save methods go through one private
 * method that writes the file at a fixed quality and reports success as a boolean.
 */
package com.ss.android.eyeu.edit.medialib.illustrator.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Pair;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap 旋转、缩放与保存
 */
public class BitmapIO {

    /**
     * Turns the bitmap clockwise by degrees; a multiple of 360 returns it unchanged.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // A null bitmap or a multiple of 360 (0, 360, -720) returns the very same object, so
        // recycling the input then also recycles the result. Any other angle builds a new bitmap:
        // 90 turns 400x300 into 300x400.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the bitmap to exactly size.first x size.second.
     */
    public static Bitmap resize(Bitmap bitmap, Pair<Integer, Integer> size) {
        return Bitmap.createScaledBitmap(bitmap, size.first, size.second, true);
    }

    public static boolean saveAsJpeg(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveAsPng(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 95 only matters for JPEG, since PNG is lossless and ignores it. An
            // IOException while opening or closing the file yields false.
            return bitmap.compress(format, 95, out);
        } catch (IOException e) {
            return false;
        }
    }
}
