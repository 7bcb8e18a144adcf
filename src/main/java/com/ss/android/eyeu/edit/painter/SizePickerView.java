/*
 * A vertical slider drawn from two bitmaps, a track with a knob on it, that turns the knob's
 * height into a stroke size. The bitmaps and fixed height come from loadResources in every
 * constructor, onMeasure centers both horizontally, and touch moves or setSelectedPos pass through
 * updateKnobPosition. That method clamps the knob and reports the size to the StrokeSizeListener.
 * Press start and end are reported separately so the host can show a preview while the finger is
 * down.
 */
package com.ss.android.eyeu.edit.painter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DimenUtils;

/**
 * 描边粗细的view挺着点击事件得到值
 */

public class SizePickerView extends View {

    private Bitmap knobBitmap;
    private Bitmap trackBitmap;

    /**
     * Draw offsets in pixels. knobMaxY is the lowest top edge the knob can have, and it equals the
     * track's height.
     */
    private float trackX, trackY;
    private float knobY, knobX, knobMaxY;
    private int measuredWidth, measuredHeight;

    private StrokeSizeListener listener;

    private int minStrokeSize;
    private int maxStrokeSize;
    /**
     * Pixel difference between the largest and smallest stroke sizes, used to scale the knob
     * position in updateKnobPosition.
     */
    private int strokeRange;

    public SizePickerView(Context context) {
        super(context);

        loadResources(context);
    }

    public SizePickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        loadResources(context);
    }

    public SizePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadResources(context);
    }

    @TargetApi(21)
    public SizePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        loadResources(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The width follows the parent's spec, but the height is always the one worked out in
        // loadResources, whatever heightMeasureSpec asks for.
        setMeasuredDimension(measuredWidth, measuredHeight);

        knobX = (measuredWidth - knobBitmap.getWidth()) / 2.0f;
        trackX = (measuredWidth - trackBitmap.getWidth()) / 2.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(trackBitmap, trackX, trackY, null);
        canvas.drawBitmap(knobBitmap, knobX, knobY, null);
    }

    private void loadResources(Context context) {
        knobBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_tensionbar_round);
        trackBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_tensionbar);

        // Half a knob above and below the track lets the knob's center reach both ends. For
        // example, a track 200 px tall with a 40 px knob gives a height of 240, a knob range of 0
        // to 200, and a track drawn from y = 20.
        measuredHeight = trackBitmap.getHeight() + knobBitmap.getHeight();
        knobY = (measuredHeight - knobBitmap.getHeight()) / 2.0f;
        knobMaxY = measuredHeight - knobBitmap.getHeight();
        trackY = knobBitmap.getHeight() / 2.0f;

        // Stroke sizes run from 4 dp to 16 dp, turned into pixels for the device.
        minStrokeSize = DimenUtils.dp2px(context, 4.0F);
        maxStrokeSize = DimenUtils.dp2px(context, 16.0F);
        strokeRange = maxStrokeSize - minStrokeSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only moves change the value; down and up or cancel only report the press, so a tap
        // without movement keeps the current size.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onPressStart();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onPressEnd();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                knobY = updateKnobPosition(event.getY());
                postInvalidate();
                break;
        }
        // Every event is consumed, so the view keeps receiving the whole gesture after
        // ACTION_DOWN.
        return true;
    }

    /**
     * Takes a y in view coordinates, treated as the knob's center, the same as a touch would. It
     * also calls the listener when one is set.
     */
    public void setSelectedPos(float y) {
        knobY = updateKnobPosition(y);
        invalidate();
    }

    // Clamps the knob to the track and reports the matching stroke size (top = largest)
    private float updateKnobPosition(float y) {
        // Turns the center position into the knob's top edge and keeps it between 0 and knobMaxY.
        y = y - knobBitmap.getHeight() / 2.0f;
        if (y < 0) {
            y = 0;
        }
        if (y > knobMaxY) {
            y = knobMaxY;
        }
        if (listener != null) {
            // The top of the track gives the largest size and the bottom the smallest. For
            // example, with knobMaxY 200 and a top edge of 120, the ratio is 0.4. If the range is
            // 24 px with a minimum of 8, the size is (int)9.6 + 8 = 17.
            float ratio = (knobMaxY - y) / knobMaxY;
            listener.onSizeChanged((int) (strokeRange * ratio) + minStrokeSize);
        }

        return y;
    }

    public void setOnStrokeSizeChangeListener(StrokeSizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again decodes the bitmaps its detach dropped; the knob keeps its place.
        if (knobBitmap == null) {
            knobBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_tensionbar_round);
            trackBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_tensionbar);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The bitmaps are dropped here; onAttachedToWindow decodes them again.
        knobBitmap = null;
        trackBitmap = null;

        super.onDetachedFromWindow();
    }

    /**
     * Callbacks run on the thread handling touch, or on the caller's thread for setSelectedPos.
     */
    public interface StrokeSizeListener {

        void onSizeChanged(int strokeSize);

        void onPressStart();

        void onPressEnd();
    }
}
