/*
 * Produces the cropped bitmap by drawing the source through the crop view's matrix into a new
 * bitmap sized to the crop rect.
 */
package com.ss.android.eyeu.edit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ss.android.eyeu.edit.crop.view.CropParams;
import com.ss.android.eyeu.edit.medialib.illustrator.util.BitmapIO;
import com.ss.android.eyeu.media.MemoryTrimUtils;

public class ImageCropper {
    public static Bitmap crop(Context context, Bitmap bitmap, CropParams cropParams, boolean needClear) throws Exception {
        // Missing input returns the source unchanged instead of failing.
        if (bitmap == null || cropParams == null || cropParams.viewBitmap == null || cropParams.cropRect == null) {
            return bitmap;
        }

        MemoryTrimUtils.ensureMemoryAvailable(context, (int) cropParams.cropRect.width(), (int) cropParams.cropRect.height());

        // Sizes are truncated, e.g. 799.6 becomes 799; ARGB_8888 takes 4 bytes a pixel, so
        // 1000x800 needs about 3.2 MB, the amount checked just above.
        Bitmap resultBitmap = Bitmap.createBitmap((int) cropParams.cropRect.width(), (int) cropParams.cropRect.height(), Bitmap.Config.ARGB_8888);

        // 将原图按裁剪矩阵绘制，并平移到裁剪区域左上角
        Matrix matrix = new Matrix(cropParams.matrix);
        // Moves the crop rect's top-left to the origin, e.g. left 100 and top 50 move a pixel at
        // (100, 50) to (0, 0).
        matrix.postTranslate(-cropParams.cropRect.left, -cropParams.cropRect.top);

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bitmap, matrix, null);

        // The source is recycled only when the caller asks and it is not the returned bitmap.
        if (needClear && bitmap != resultBitmap) {
            BitmapIO.recycle(bitmap);
        }

        return resultBitmap;
    }
}
