/*
 * Draws a round shutter and turns taps into either a shoot callback or a start/stop pair of
 * recording callbacks. onTouchEvent turns a release inside the view into performClick, which
 * chooses by buttonType and recording. startRecord posts progressRunnable to the view, which
 * re-posts itself about every 16 ms to redraw the progress ring and calls stopRecord once
 * maxRecordMilliSecond has passed. The recording flag, recordStartTime and recordedMilliSeconds
 * are shared by that runnable, getRecordedMilliSeconds, stopRecord and onDraw.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The shutter. Type 1 (photo): a tap shoots. Types 0 (video) and 2 (GIF): a tap starts a
 * recording, and a second tap or the maximum time stops it; a ring shows the progress.
 */
public class RecordButton extends View {

    public interface ShootListener {
        void onShoot();
    }

    public interface RecorderListener {
        void onRecordStart();

        void onRecordStop();
    }

    private static final int RECORD_COLOR = Color.parseColor("#ff4d4d");
    private static final int GIF_COLOR = Color.parseColor("#ffb400");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private ShootListener shootListener;
    private RecorderListener recorderListener;
    /**
     * 1 shoots; any other value records. 0 and 2 also pick the red or amber fill, and other values
     * fill with themeColor.
     */
    private int buttonType = 1;
    private int themeColor = Color.WHITE;
    /**
     * Expanded draws the button at 0.9 of half the view's smaller side, otherwise at 0.65.
     */
    private boolean expanded = true;
    private boolean recording;
    private long recordStartTime;
    /**
     * Length of the last finished recording, or of the running one as last sampled by
     * progressRunnable.
     */
    private int recordedMilliSeconds;
    /**
     * Also the span of a full ring: at 5000 ms of 10000 the progress arc sweeps 180 degrees.
     */
    private int maxRecordMilliSecond = 10000;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns when stopRecord has run between posting and running, so a leftover tick
            // cannot keep the loop alive.
            if (!recording) {
                return;
            }
            recordedMilliSeconds = (int) (SystemClock.uptimeMillis() - recordStartTime);
            // Checked only once per tick, so a recording can pass the limit by up to one tick
            // before stopRecord ends it.
            if (recordedMilliSeconds >= maxRecordMilliSecond) {
                recordedMilliSeconds = maxRecordMilliSecond;
                stopRecord();
            } else {
                invalidate();
                postDelayed(this, 16);
            }
        }
    };

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnShootListener(ShootListener listener) {
        shootListener = listener;
    }

    public void setOnRecorderListener(RecorderListener listener) {
        recorderListener = listener;
    }

    public void setButtonType(int type) {
        buttonType = type;
        invalidate();
    }

    public void setColorTheme(int color, boolean whiteTheme) {
        themeColor = color;
        invalidate();
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            invalidate();
        }
    }

    public int getMaxRecordMilliSecond() {
        return maxRecordMilliSecond;
    }

    public void setMaxRecordMilliSecond(int maxRecordMilliSecond) {
        this.maxRecordMilliSecond = maxRecordMilliSecond;
    }

    public int getRecordedMilliSeconds() {
        // While recording, the time is computed live from uptime, so it is current between ticks;
        // afterwards the stored value is returned.
        return recording ? (int) (SystemClock.uptimeMillis() - recordStartTime) : recordedMilliSeconds;
    }

    public void shoot() {
        if (shootListener != null) {
            shootListener.onShoot();
        }
    }

    private void startRecord() {
        recording = true;
        // The start time is taken before onRecordStart runs, so time spent in that listener counts
        // toward the limit.
        recordStartTime = SystemClock.uptimeMillis();
        recordedMilliSeconds = 0;
        if (recorderListener != null) {
            recorderListener.onRecordStart();
        }
        post(progressRunnable);
    }

    /**
     * Ends a running recording; does nothing otherwise.
     */
    public void stopRecord() {
        if (!recording) {
            return;
        }
        // Read while recording is still true, so the live elapsed time is stored before the flag
        // is cleared.
        recordedMilliSeconds = getRecordedMilliSeconds();
        recording = false;
        // Drops the pending tick so no further redraw or limit check follows the stop.
        removeCallbacks(progressRunnable);
        if (recorderListener != null) {
            recorderListener.onRecordStop();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Only a release inside the view's bounds counts as a click, so dragging off before
        // lifting does nothing; every event is still consumed so the gesture keeps arriving
        // through ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight()) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (buttonType == 1) {
            shoot();
        } else if (recording) {
            stopRecord();
        } else {
            startRecord();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For a 200x160 view: cx 100, cy 80, expanded radius 80 * 0.9 = 72, stroke 8.64.
        float radius = Math.min(cx, cy) * (expanded ? 0.9f : 0.65f);
        float stroke = radius * 0.12f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(themeColor);
        // The ring's centre line sits half a stroke inside radius, so its outer edge lies exactly
        // on radius.
        canvas.drawCircle(cx, cy, radius - stroke / 2, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(buttonType == 0 ? RECORD_COLOR : buttonType == 2 ? GIF_COLOR : themeColor);
        // The inner dot shrinks from 0.75 to 0.45 of radius while recording.
        canvas.drawCircle(cx, cy, recording ? radius * 0.45f : radius * 0.75f, paint);
        if (buttonType == 2 && !recording) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(radius * 0.45f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Shifting the baseline by half of ascent plus descent centres the text vertically on
            // cy.
            canvas.drawText("GIF", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }

        if (recording) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(RECORD_COLOR);
            // Same inset as the ring, so the progress arc lies exactly over it.
            arcRect.set(cx - radius + stroke / 2, cy - radius + stroke / 2,
                    cx + radius - stroke / 2, cy + radius - stroke / 2);
            // Starts at the top (-90 degrees) and sweeps clockwise in proportion to the elapsed
            // part of maxRecordMilliSecond.
            canvas.drawArc(arcRect, -90, 360f * getRecordedMilliSeconds() / maxRecordMilliSecond, false, paint);
        }
    }
}
