package com.ss.android.eyeu.edit.crop.view;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * 裁剪状态：裁剪框、图片位置与变换矩阵，ImageCropper 按它从原图裁出结果
 */
public class CropParams {
    public RectF cropRect;
    public RectF imageRect;
    public RectF cropViewRect;
    public float currentScale;
    public float currentAngle;
    public float targetAspectRatio;
    /**
     * fillCropParams points matrix at this same object.
     */
    public Matrix imageMatrix;
    /**
     * The matrix that draws the source bitmap onto the view, read by ImageCropper.
     */
    public Matrix matrix;
    /**
     * The bitmap the state was taken from; ImageCropper refuses a state without it.
     */
    public Object viewBitmap;
}
