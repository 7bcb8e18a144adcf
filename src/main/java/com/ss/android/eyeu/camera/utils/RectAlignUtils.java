/*
 * Rotates an image rectangle and a face rectangle by minus rotateDegree, then shifts both so the
 * rotated image starts at (0,0). Both results are written back in place.
 */
package com.ss.android.eyeu.camera.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class RectAlignUtils {

    public static void alignRects(int rotateDegree, Rect imageBounds,  Rect faceBounds) {
        Matrix matrix = new Matrix();
        matrix.setRotate(-rotateDegree);

        RectF srcRect = new RectF(imageBounds);
        RectF dstRect = new RectF(faceBounds);
        matrix.mapRect(srcRect);
        matrix.mapRect(dstRect);

        // mapRect keeps bounding boxes: at 90 degrees, image 0,0,100,50 rotates to 0,-100,50,0 and
        // then shifts to 0,0,50,100.
        matrix.reset();
        matrix.setTranslate(-srcRect.left, -srcRect.top);

        matrix.mapRect(srcRect);
        matrix.mapRect(dstRect);

        imageBounds.set((int)srcRect.left, (int)srcRect.top, (int)srcRect.right, (int)srcRect.bottom);
        faceBounds.set((int)dstRect.left, (int)dstRect.top, (int)dstRect.right, (int)dstRect.bottom);
    }

}
