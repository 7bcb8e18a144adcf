package com.ss.android.eyeu.camera.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rotation is applied about the origin.
 */
public class RectAlignUtils {

    /**
     * Both rects are rotated by -rotateDegree, then shifted together so the rotated image starts
     * at (0,0). Fractions are truncated to int.
     */
    public static void alignRects(int rotateDegree, Rect imageBounds,  Rect faceBounds) {
        Matrix mMatrix = new Matrix();
        mMatrix.setRotate(-rotateDegree);

        RectF mRectSrc = new RectF(imageBounds);
        RectF mRectDst = new RectF(faceBounds);
        mMatrix.mapRect(mRectSrc);
        mMatrix.mapRect(mRectDst);

        mMatrix.reset();
        mMatrix.setTranslate(-mRectSrc.left, -mRectSrc.top);

        mMatrix.mapRect(mRectSrc);
        mMatrix.mapRect(mRectDst);

        imageBounds.set((int)mRectSrc.left, (int)mRectSrc.top, (int)mRectSrc.right, (int)mRectSrc.bottom);
        faceBounds.set((int)mRectDst.left, (int)mRectDst.top, (int)mRectDst.right, (int)mRectDst.bottom);
    }

}
