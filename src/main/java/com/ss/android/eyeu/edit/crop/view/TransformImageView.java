/*
 * Every transform changes mCurrentImageMatrix and then calls setImageMatrix. That passes the
 * matrix to the ImageView and maps the picture's own corners and centre into view coordinates. The
 * own corners exist only after onLayout has run onImageLaidOut for the current bitmap; until then
 * the mapped arrays stay zero. zoom and postRotate report the scale or angle read back from the
 * matrix; postTranslate reports nothing.
 */
package com.ss.android.eyeu.edit.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bytedance.common.utility.Logger;
import com.ss.android.eyeu.media.RectUtils;

/**
 * An ImageView whose picture is placed by a matrix (translate, scale, rotate about a point); it
 * keeps the picture's corners and centre in view coordinates up to date and reports scale and
 * rotation changes. Subclasses call init from their constructor and lay the picture out in
 * onImageLaidOut, once the view has a size and a bitmap.
 */
public class TransformImageView extends ImageView {

    private static final String TAG = "TransformImageView";

    public interface TransformCallback {
        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    /**
     * Corners as x, y pairs in view coordinates.
     */
    protected final float[] mCurrentImageCorners = new float[8];
    protected final float[] mCurrentImageCenter = new float[2];
    protected Matrix mCurrentImageMatrix = new Matrix();
    protected int mViewWidth, mViewHeight;
    protected TransformCallback mImageListener;

    /**
     * The picture's corners and centre in its own pixels. These stay null until the first layout
     * with a drawable.
     */
    private float[] mInitialImageCorners;
    private float[] mInitialImageCenter;
    /**
     * Cleared by setImageBitmap, so the next onLayout recomputes for the new picture even at an
     * unchanged size.
     */
    private boolean mBitmapLaidOut = false;
    private final float[] mMatrixValues = new float[9];

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Without the MATRIX scale type, ImageView places the picture itself and ignores
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformCallback listener) {
        mImageListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmapLaidOut = false;
        super.setImageBitmap(bm);
    }

    public Bitmap getViewBitmap() {
        Drawable drawable = getDrawable();
        // Null when there is no drawable or the drawable is not a BitmapDrawable.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public float getCurrentScale() {
        mCurrentImageMatrix.getValues(mMatrixValues);
        // Assumes uniform scale and no skew. For scale s at angle a, MSCALE_X is s·cos a and
        // MSKEW_Y is s·sin a, so the hypot is s. For example, 2 at 90° reads 0 and 2, giving 2.
        return (float) Math.hypot(mMatrixValues[Matrix.MSCALE_X], mMatrixValues[Matrix.MSKEW_Y]);
    }

    public float getCurrentAngle() {
        mCurrentImageMatrix.getValues(mMatrixValues);
        // MSKEW_X is -s·sin a, so the negated atan2 returns a in -180..180. At 90°, atan2(-s, 0)
        // is -90, so the result is 90.
        return -(float) Math.toDegrees(Math.atan2(mMatrixValues[Matrix.MSKEW_X], mMatrixValues[Matrix.MSCALE_X]));
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        // The post methods pass mCurrentImageMatrix itself, so the copy is skipped for them.
        if (matrix != mCurrentImageMatrix) {
            mCurrentImageMatrix.set(matrix);
        }
        // Skipped before the first layout, when there is nothing to map.
        if (mInitialImageCorners != null) {
            mCurrentImageMatrix.mapPoints(mCurrentImageCorners, mInitialImageCorners);
            mCurrentImageMatrix.mapPoints(mCurrentImageCenter, mInitialImageCenter);
        }
    }

    public void postTranslate(float deltaX, float deltaY) {
        if (deltaX != 0 || deltaY != 0) {
            mCurrentImageMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(mCurrentImageMatrix);
        }
    }

    public void zoom(float deltaScale, float px, float py) {
        // A factor of 0 would collapse the picture and is ignored. A factor of 1 still runs and
        // reports an unchanged scale.
        if (deltaScale != 0) {
            mCurrentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(mCurrentImageMatrix);
            if (mImageListener != null) {
                mImageListener.onScale(getCurrentScale());
            }
        }
    }

    public void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            mCurrentImageMatrix.postRotate(deltaAngle, px, py);
            setImageMatrix(mCurrentImageMatrix);
            if (mImageListener != null) {
                mImageListener.onRotate(getCurrentAngle());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputes only when there is a drawable and either the size changed or a new bitmap was
        // set. The sizes exclude padding.
        if (getDrawable() != null && (changed || !mBitmapLaidOut)) {
            mViewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            mViewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            onImageLaidOut();
        }
    }

    /**
     * The picture's own corners and centre, which the matrix maps into the view.
     */
    protected void onImageLaidOut() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Intrinsic size, so the corners are in the drawable's own units, before any matrix.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mInitialImageCorners = RectUtils.toCornerPoints(rect);
        mInitialImageCenter = RectUtils.center(rect);
        mBitmapLaidOut = true;
    }

    protected void logMatrix(String tag, Matrix matrix) {
        Logger.d(TAG, tag + ": " + matrix);
    }
}
