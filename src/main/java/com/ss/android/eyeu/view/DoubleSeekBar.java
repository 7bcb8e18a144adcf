/*
 * A horizontal slider over a range that may straddle zero, with the current value drawn as text
 * above the thumb. onSizeChanged lays out the bar and must run before any touch, because it builds
 * the touch area. setRange places the zero position. Both setProgress and touch input move the
 * thumb through updateThumbBounds, which clamps it and fills the thumb and text rectangles that
 * onDraw reads. Each progress change, whether from code or from touch, is passed to the listener.
 */
package com.ss.android.eyeu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.article.common.utility.UIUtils;
import com.ss.android.eyeu.R;

/**
 * A double-ways seek bar.
 * The active bar is drawn between the zero position of the range and the thumb.
 */

public class DoubleSeekBar extends View {

    public interface SeekProgressListener {
        void onProgressChanged( int progress);
    }

    Paint.FontMetricsInt textMetrics;
    private int width;
    private int height;
    private int maxValue = 100;
    private int minValue;
    /**
     * X pixel of value 0 on the bar, or the bar end nearest to it when the range does not straddle
     * zero; the filled segment is anchored here.
     */
    private int valuePosition;
    private int progress = 0;
    private int thumbLeft;
    private int thumbTop;
    private int thumbRight;
    private int thumbBottom;
    private Drawable thumbDrawable;
    private RectF barRect = new RectF();
    private Rect thumbRect = new Rect();
    private Rect textRect = new Rect();
    private RectF progressRect = new RectF();
    private Paint progressPaint;
    private Paint bgPaint;
    private Paint textPaint;
    /**
     * The thumb centre before clamping, taken from the finger or derived from progress.
     */
    private int touchX;
    /**
     * The bar is inset by this amount at each end so a thumb centred on either end still fits
     * inside the view.
     */
    private int pointHalfWidth;
    private int pointHalfHeight;
    private int barRadius;
    private int barThickness;
    private int leftBound;
    private int rightBound;
    private int barTop;
    private int barBottom;
    /**
     * A full-width strip at the thumb's height; a down event starts a drag only inside it.
     */
    private RectF touchArea;

    private SeekProgressListener listener;

    public DoubleSeekBar( Context context) {
        super(context);
        initView(null);
    }

    public DoubleSeekBar( Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public DoubleSeekBar( Context context,  @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * Colours, the thumb image, a 3dp bar thickness and a centred 12sp label are fixed here; the
     * font metrics are cached for vertical centring in onDraw.
     */
    private void initView( AttributeSet attrs) {
        int progressColor = Color.parseColor("#ff674b");
        int bgColor = Color.parseColor("#e6e6e6");
        thumbDrawable = getResources().getDrawable(R.drawable.seek_bar_point);
        pointHalfWidth = thumbDrawable.getIntrinsicWidth() / 2;
        pointHalfHeight = thumbDrawable.getIntrinsicHeight() / 2;
        barThickness = (int) UIUtils.dip2Px(getContext(), 3.0F);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(bgColor);
        textPaint.setTextSize(UIUtils.sp2px(getContext(), 12.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textMetrics = textPaint.getFontMetricsInt();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

        // The bar is centred on the thumb's middle, which sits pointHalfHeight above the bottom.
        // With height 60, pointHalfHeight 20 and thickness 9, barTop is 40 - 4 = 36 and barBottom
        // is 45.
        int barOffset = height - pointHalfHeight;
        leftBound = pointHalfWidth;
        rightBound = width - pointHalfWidth;
        barTop = barOffset - barThickness / 2;
        barBottom = barTop + barThickness;
        barRect.set(leftBound, barTop, rightBound, barBottom);

        // The zero position is recomputed for the new bounds, keeping the range set earlier.
        setRange(minValue, maxValue);
        // Moves the thumb to the new width and notifies the listener; this must come before
        // touchArea is built, which reads thumbTop and thumbBottom as updateThumbBounds sets them.
        setProgress(progress);

        touchArea = new RectF(0, thumbTop, width, thumbBottom);
        barRadius = barThickness;
    }

    @Override
    protected void onDraw( Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRoundRect(barRect, barRadius, barRadius, bgPaint);
        // The thumb is left of zero: the fill runs from the thumb centre (thumbRight -
        // pointHalfWidth) to valuePosition.
        if (thumbRight < valuePosition) {
            progressRect.set(thumbRight - pointHalfWidth, barTop, valuePosition, barBottom);
            // When zero is mid-bar, square corners keep the fill flush at zero; otherwise rounded
            // ends match the background bar.
            if (minValue < 0 && maxValue > 0) {
                canvas.drawRect(progressRect, progressPaint);
            } else {
                canvas.drawRoundRect(progressRect, barRadius, barRadius, progressPaint);
            }
        }
        // The thumb is right of zero: the fill runs from valuePosition to the thumb centre.
        if (thumbLeft > valuePosition) {
            progressRect.set(valuePosition, barTop, thumbLeft + pointHalfWidth, barBottom);
            if (minValue < 0 && maxValue > 0) {
                canvas.drawRect(progressRect, progressPaint);
            } else {
                canvas.drawRoundRect(progressRect, barRadius, barRadius, progressPaint);
            }
        }
        thumbDrawable.setBounds(thumbRect);
        thumbDrawable.draw(canvas);
        // Baseline that centres the label vertically in the space above the thumb: the rect's
        // midpoint, shifted by the midpoint of the font's top-to-bottom extent.
        int y = (textRect.bottom + textRect.top  - textMetrics.bottom - textMetrics.top) / 2;
        canvas.drawText(String.valueOf(progress), textRect.centerX(), y, textPaint);
    }

    @Override
    public boolean onTouchEvent( MotionEvent event) {

        boolean processed = false;
        if (isEnabled()) {
            float downX = event.getX();
            float downY = event.getY();

            // A drag starts on a down inside touchArea, and move events are handled wherever they
            // land, so the thumb keeps following a finger that leaves the strip. Other events,
            // such as up, return false.
            if ((event.getAction() == MotionEvent.ACTION_DOWN
                    && touchArea.contains(downX, downY)) || event.getAction() == MotionEvent.ACTION_MOVE) {
                touchX = (int) downX;
                updateThumbBounds();
                invalidate();
                // Progress is read back from the clamped thumb rather than the raw finger
                // position, so it stays between minValue and maxValue.
                syncProgressFromThumb();
                processed = true;
            }
        }
        return processed;
    }

    /**
     * Only sets valuePosition and does not move the thumb, so call setProgress afterwards. The
     * division happens only when min < 0 < max, where max - min is positive. With min -50, max 50
     * and a bar from 20 to 180: 50 / 100 * 160 + 20 = 100. Before layout both bounds are 0, and
     * onSizeChanged recomputes this.
     */
    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
        if (minValue < 0 && maxValue > 0) {
            valuePosition = (int) ((float)(0 - minValue) /  (maxValue - minValue) * (rightBound - leftBound) + leftBound);
        } else if (minValue >= 0) {
            valuePosition = leftBound;
        } else if (maxValue <= 0) {
            valuePosition = rightBound;
        }
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    /**
     * Maps the value linearly over the full view width and then clamps the thumb; the value is
     * stored as given, even outside the range. With min -50, max 50, width 200 and progress 25: 75
     * / 100 * 200 = 150. Returns this for chaining.
     */
    public DoubleSeekBar setProgress(int progress) {
        this.progress = progress;

        touchX = (int) ((float)(progress - minValue) /  (maxValue - minValue) * width);
        updateThumbBounds();
        notifyProgress(progress);

        return this;
    }

    /**
     * A thumb pinned to either edge maps exactly to min or max. Otherwise the thumb centre over
     * the width scales the range, truncated by the int cast before min is added. With width 200,
     * range -50..50 and centre 150: (int) (0.75 * 100) = 75, then 75 - 50 = 25.
     */
    private void syncProgressFromThumb() {
        if (thumbLeft == 0) {
            progress = minValue;
        } else if (thumbRight == width) {
            progress = maxValue;
        } else {
            progress = (int) (((float) thumbRect.centerX() / width) * (maxValue - minValue)) + minValue;
        }
        notifyProgress(progress);
    }

    /**
     * The listener is optional and is called on every setProgress and touch, even when the value
     * has not changed.
     */
    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onProgressChanged(progress);
        }
    }

    /**
     * Centres the thumb on touchX and pins it flush to a view edge once its centre reaches
     * leftBound or rightBound. With width 200 and pointHalfWidth 10, touchX 5 gives 0..20 and
     * touchX 195 gives 180..200. The thumb sits at the bottom of the view, and textRect fills the
     * space above it.
     */
    private void updateThumbBounds() {
        thumbLeft = touchX - pointHalfWidth;
        thumbRight = touchX + pointHalfWidth;
        thumbTop = height - pointHalfHeight * 2;
        thumbBottom = height;

        if (thumbRight - pointHalfWidth <= leftBound) {
            thumbLeft = 0;
            thumbRight = thumbLeft + pointHalfWidth * 2;
        }
        if (thumbLeft + pointHalfWidth >= rightBound) {
            thumbRight = width;
            thumbLeft = width - pointHalfWidth * 2;
        }
        thumbRect.set(thumbLeft, thumbTop, thumbRight, thumbBottom);
        textRect.set(thumbLeft, 0, thumbRight, thumbTop);
    }

    public void setOnSeekProgressListener(SeekProgressListener listener) {
        this.listener = listener;
    }
}
