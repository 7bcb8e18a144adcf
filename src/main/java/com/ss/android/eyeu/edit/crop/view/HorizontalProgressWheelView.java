/*
 * Turns horizontal drags into degrees at one tick spacing per degree and clamps the running total.
 * Each change is reported to the listener, between start and end calls. onDraw shifts the ticks by
 * the total's fraction, so they slide under a fixed centre line.
 */
package com.ss.android.eyeu.edit.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rotation wheel: a row of ticks, one per degree, dragged sideways. It reports the degrees turned
 * since the last report and in total, within plus or minus 45.
 */
public class HorizontalProgressWheelView extends View {

    private static final float MAX_ANGLE = 45f;

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(float lastScrollDiff, float totalScrollDiff);

        void onScrollEnd();
    }

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per degree: 8 dp, which is 16 px at density 2.
     */
    private final float tickSpacing;
    private ScrollingListener scrollingListener;
    private float lastTouchX;
    private float totalAngle;
    /**
     * Set on the first move that changes the angle, not on touch down. A tap with no movement
     * fires neither onScrollStart nor onScrollEnd.
     */
    private boolean scrolling;

    public HorizontalProgressWheelView(Context context) {
        this(context, null);
    }

    public HorizontalProgressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        tickSpacing = 8 * density;
        tickPaint.setStrokeWidth(2 * density);
    }

    public void setScrollingListener(ScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    /**
     * A 90 degree turn starts a new base, so the wheel starts again from its middle.
     */
    public void markRotated() {
        reset();
    }

    /**
     * Clears the total without calling the listener.
     */
    public void reset() {
        totalAngle = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left gives positive degrees: with 16 px spacing, a 32 px move left is
                // +2.
                float angle = (lastTouchX - event.getX()) / tickSpacing;
                // From 44, a +2 step is clamped to 45 and diff is 1. Moves past the limit change
                // nothing and report nothing.
                float next = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, totalAngle + angle));
                if (next != totalAngle) {
                    if (!scrolling) {
                        scrolling = true;
                        if (scrollingListener != null) {
                            scrollingListener.onScrollStart();
                        }
                    }
                    float diff = next - totalAngle;
                    totalAngle = next;
                    if (scrollingListener != null) {
                        scrollingListener.onScroll(diff, totalAngle);
                    }
                    invalidate();
                }
                // Updated even when clamped, so turning back at the limit responds at once.
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    if (scrollingListener != null) {
                        scrollingListener.onScrollEnd();
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        // Java's % keeps the sign: 2.25 gives an offset of -0.25 spacing, and -2.25 gives +0.25
        // spacing.
        float offset = -(totalAngle % 1) * tickSpacing;
        // Two extra ticks cover both edges: width 320 px at 16 px spacing gives 22, drawn from -11
        // to 11.
        int count = (int) (getWidth() / tickSpacing) + 2;
        for (int i = -count / 2; i <= count / 2; i++) {
            float x = centerX + offset + i * tickSpacing;
            int degree = Math.round(totalAngle) + i;
            // Multiples of 5, negative ones included, are white, and their smaller inset makes
            // them longer.
            tickPaint.setColor(degree % 5 == 0 ? Color.WHITE : Color.GRAY);
            float inset = degree % 5 == 0 ? getHeight() / 4f : getHeight() / 3f;
            canvas.drawLine(x, inset, x, getHeight() - inset, tickPaint);
        }
        // The centre line is drawn last, so it sits above the ticks.
        tickPaint.setColor(Color.YELLOW);
        canvas.drawLine(centerX, 0, centerX, getHeight(), tickPaint);
    }
}
