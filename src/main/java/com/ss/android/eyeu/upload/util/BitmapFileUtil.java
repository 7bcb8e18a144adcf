/*
 * Decodes image files at reduced size, turns them upright by their EXIF orientation, and writes
 * them back as JPEG. compressImage hands a fixed preset to compressBitmapToFile. That method calls
 * decodeSampledBitmap, which reads the bounds first, asks calculateInSampleSize for a sample size,
 * and then decodes the pixels. readExifRotation and rotateBitmap straighten the result before it
 * is compressed. getImageSize reads only the dimensions without decoding pixels.
 */
package com.ss.android.eyeu.upload.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileUtil {

    /**
     * Takes the smaller of the rounded height and width ratios. For a 4000x3000 image against
     * 720x720, heightRatio rounds 4.17 to 4 and widthRatio rounds 5.56 to 6, giving 4. A ratio can
     * round to 0 when one side is under half its bound, and BitmapFactory treats any value of 1 or
     * less as 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // 根据需要的大小计算缩放比例
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // 选择宽和高中最小的比例作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // Odd results for an image past the bounds are bumped up to the next even number, so 1
        // becomes 2 and 3 becomes 4. An image already within bounds keeps its full size.
        if (inSampleSize % 2 == 1 && (height > reqHeight || width > reqWidth)) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first sets inJustDecodeBounds so only outWidth and outHeight are
     * filled, and the second decodes pixels at the chosen sample size. Returns null, after
     * logging, when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // 首先解码获取图片的大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path.startsWith("file://")) {
            path = path.replace("file://", "");
        }
        BitmapFactory.decodeFile(path, options);
        // 计算缩放比例
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 根据计算出的缩放比例对图片进行解码
        options.inJustDecodeBounds = false;
        Bitmap img = BitmapFactory.decodeFile(path, options);
        if (img == null) {
            Log.e("BitmapFileUtil", "getSmallBitmap decode error. " + path);
        }
        return img;
    }

    /**
     * Writes a JPEG at the given quality, from 0 to 100, into outputFile, overwriting it. The
     * decoded image is sampled against reqWidth and reqHeight and rotated to match the source's
     * EXIF orientation.
     */
    public static File compressBitmapToFile(String filePath, File outputFile, int quality, int reqWidth, int reqHeight) throws IOException {
        Bitmap bitmap = decodeSampledBitmap(filePath, reqWidth, reqHeight);
        // When decoding fails, the source file itself is returned and outputFile is never written.
        if (bitmap == null) {
            outputFile = new File(filePath);
        } else {
            // The orientation is read from the source file because the decoded bitmap carries no
            // EXIF data.
            int degree = readExifRotation(filePath);
            if (degree != 0) {
                bitmap = rotateBitmap(bitmap, degree);
            }
            FileOutputStream stream = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            stream.close();
            // Frees the pixel memory right after the JPEG is written; the bitmap must not be drawn
            // or used after this.
            bitmap.recycle();
        }
        return outputFile;
    }

    public static File compressImage(String filePath, File outputFile) throws IOException {
        // Fixed preset: JPEG quality 30, sampled against a 720x720 box.
        return compressBitmapToFile(filePath, outputFile, 30, 720, 720);
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Every other value, including
     * normal, mirrored, a missing tag or a read error, gives 0.
     */
    public static int readExifRotation(String filePath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return degree;
    }

    /**
     * Rotates through a matrix passed to createBitmap with filtering on, so 90 or 270 swaps width
     * and height; null input gives null.
     */
    public static Bitmap rotateBitmap(Bitmap origin, int degree) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(origin, 0, 0, width, origin.getHeight(), matrix, true);
    }

    public static void getImageSize(@Nullable String uri, int[] size) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (uri.startsWith("file://")) {
            uri = uri.replace("file://", "");
        }
        BitmapFactory.decodeFile(uri, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
    }
}
