/*
 * A sticker layer that hosts each sticker as a full-size child and handles every touch itself,
 * since it intercepts all events before the children see them. A down picks a target: first a
 * selected sticker whose delete handle is under the finger, else the topmost sticker containing
 * the point. Only that sticker is then selected. Later moves translate the target with one finger,
 * or scale and rotate it about the two-finger midpoint relative to a saved matrix. An up without
 * movement either deletes through the handle or reports a click when nothing was hit.
 */
package com.ss.android.eyeu.edit.medialib.illustrator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ss.android.eyeu.edit.medialib.illustrator.stickers.AbsSticker;
import com.ss.android.eyeu.edit.medialib.illustrator.stickers.LayerFrameLayout;
import com.ss.android.eyeu.edit.medialib.illustrator.stickers.StickerImage;

/**
 * The emoji layer: one child per sticker. One finger selects and moves a sticker, two fingers
 * scale and rotate it, a tap on the selected sticker's handle deletes it, and a tap that hits no
 * sticker deselects all and is reported as a click.
 */
public class StickersFrameLayout extends LayerFrameLayout {

    /**
     * The sticker the current gesture acts on; it is cleared at every up and cancel.
     */
    private AbsSticker target;
    /**
     * True when the gesture began on a delete handle. Such a gesture never moves the sticker, but
     * a second finger turns it into a transform.
     */
    private boolean deleting;
    /**
     * Set once the finger strays beyond the touch slop from the down point. A moved gesture
     * neither deletes nor clicks.
     */
    private boolean moved;
    private float downX, downY, lastX, lastY;
    /**
     * The two-finger baseline: finger distance, angle in degrees and midpoint taken when the
     * second finger went down. A startDistance of 0 means there is no baseline.
     */
    private float startDistance, startAngle, midX, midY;
    /**
     * The target's matrix when the second finger went down. Each two-finger move recomputes from
     * it, so scale and rotation do not compound from one event to the next.
     */
    private final Matrix startMatrix = new Matrix();
    private final int touchSlop;

    public StickersFrameLayout(Context context) {
        this(context, null);
    }

    public StickersFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AbsSticker addSticker(AbsSticker.StickersType type, StickerImage image) {
        // The sticker takes the bitmap's width and height and draws the bitmap at its origin.
        AbsSticker sticker = new AbsSticker(getContext(), image.bitmap.getWidth(), image.bitmap.getHeight()) {
            @Override
            protected void drawContent(Canvas canvas) {
                canvas.drawBitmap(image.bitmap, 0, 0, null);
            }
        };
        deselectAll();
        addView(sticker, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        sticker.setSelected(true);
        return sticker;
    }

    public void deselectAll() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

    @Override
    public void setTouchable(boolean touchable) {
        super.setTouchable(touchable);
        if (!touchable) {
            deselectAll();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouch();
                }
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                target = null;
                deleting = false;
                // Children are scanned from the last one added, which draws on top. Only selected
                // stickers' delete handles count, and a handle hit wins over a hit on any sticker
                // body.
                for (int i = getChildCount() - 1; i >= 0 && target == null; i--) {
                    AbsSticker sticker = (AbsSticker) getChildAt(i);
                    if (sticker.isSelected() && sticker.isOnDeleteHandle(x, y)) {
                        target = sticker;
                        deleting = true;
                    }
                }
                for (int i = getChildCount() - 1; i >= 0 && target == null; i--) {
                    AbsSticker sticker = (AbsSticker) getChildAt(i);
                    if (sticker.contains(x, y)) {
                        target = sticker;
                    }
                }
                deselectAll();
                if (target != null) {
                    target.setSelected(true);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (target != null && event.getPointerCount() == 2) {
                    deleting = false;
                    float dx = event.getX(1) - event.getX(0);
                    float dy = event.getY(1) - event.getY(0);
                    startDistance = (float) Math.hypot(dx, dy);
                    startAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    startMatrix.set(target.getStickerMatrix());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (target != null && !deleting) {
                    Matrix matrix = target.getStickerMatrix();
                    if (event.getPointerCount() >= 2 && startDistance > 0) {
                        float dx = event.getX(1) - event.getX(0);
                        float dy = event.getY(1) - event.getY(0);
                        matrix.set(startMatrix);
                        // Scale and rotation are both relative to the baseline: fingers 100 px
                        // apart that spread to 150 px give a scale of 1.5 about the baseline
                        // midpoint.
                        float scale = (float) Math.hypot(dx, dy) / startDistance;
                        matrix.postScale(scale, scale, midX, midY);
                        matrix.postRotate((float) Math.toDegrees(Math.atan2(dy, dx)) - startAngle, midX, midY);
                    } else if (event.getPointerCount() == 1) {
                        // One finger moves the sticker by the distance covered since the last
                        // event.
                        matrix.postTranslate(x - lastX, y - lastY);
                    }
                    target.invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Zeroing the distance stops two-finger transforms until a new second finger sets
                // a baseline.
                startDistance = 0;
                // the finger left on the screen keeps moving the sticker from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
                // The up must also land on the handle, so sliding off it abandons the delete.
                if (!moved && deleting && target.isOnDeleteHandle(x, y)) {
                    removeView(target);
                    if (target.getDeleteListener() != null) {
                        target.getDeleteListener().onDelete();
                    }
                    target = null;
                }
                // A still tap that hit no sticker, or that has just deleted one, counts as a
                // click.
                if (!moved && target == null && touchListener != null) {
                    touchListener.onClick();
                }
                target = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                target = null;
                return true;
        }
        return true;
    }
}
