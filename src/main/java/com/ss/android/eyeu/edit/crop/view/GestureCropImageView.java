package com.ss.android.eyeu.edit.crop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The crop view with gestures: one finger moves the picture, two fingers zoom it (and turn it
 * when rotation is enabled), and on release the picture is brought back to cover the crop.
 */
public class GestureCropImageView extends CropImageView {

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean rotateEnabled = true;
    private float lastAngle;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The pinch focus is the zoom pivot. Scroll distances are negated because GestureDetector
     * reports the previous position minus the current one.
     */
    public GestureCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    /**
     * Turns the picture by deltaAngle degrees about the crop centre.
     */
    public void rotate(float deltaAngle) {
        rotateImage(deltaAngle);
    }

    /**
     * A rotation is about to start: a running fit animation would fight it.
     */
    public void beginRotate() {
        cancelPendingAnimations();
    }

    /**
     * Ends a rotation: the picture is brought back to cover the crop.
     */
    public void applyRotation() {
        animateToFit();
    }

    public void resetImage() {
        cancelPendingAnimations();
        resetCrop();
    }

    /**
     * The crop state with the matrix that draws the bitmap and the bitmap itself, as ImageCropper
     * reads them.
     */
    public void fillCropParams(CropParams params) {
        saveState(params);
        // Both fields now refer to one Matrix, so changing either changes both.
        params.matrix = params.imageMatrix;
        // Null when the drawable is not a BitmapDrawable.
        params.viewBitmap = getViewBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // false while a crop edge is dragged: the picture stays where it is
        boolean free = super.onTouchEvent(e);
        if (free && dragEnabled && isEnabled()) {
            // A new touch stops any running fit animation, so the finger takes over from where the
            // picture is now.
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                cancelPendingAnimations();
            }
            scaleDetector.onTouchEvent(e);
            // The turn follows the angle of the line between the two pointers, about the view's
            // centre. lastAngle is also taken when the second finger goes down, so the first move
            // turns only by the change since then.
            if (rotateEnabled && e.getPointerCount() == 2) {
                float angle = (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
                if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    postRotate(angle - lastAngle, getWidth() / 2f, getHeight() / 2f);
                }
                lastAngle = angle;
            }
            // Scrolls are fed only when no pinch is running, so a pinch does not also drag the
            // picture.
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(e);
            }
        }
        // Checked outside the gesture branch, so the picture is fitted back on every release,
        // including after an edge drag.
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            animateToFit();
        }
        // Returning true while enabled keeps the rest of the touch stream, even when an edge drag
        // took this event.
        return isEnabled();
    }
}
