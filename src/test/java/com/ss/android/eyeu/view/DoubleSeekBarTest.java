/*
 * Checks that a -100 to 100 range, set on a DoubleSeekBar before it is laid out, maps the left and
 * right edges of a 400 px wide bar to the two ends of the range, as read through the progress
 * listener.
 */
package com.ss.android.eyeu.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoubleSeekBarTest {
    @Test
    public void aRangeSetBeforeLayoutSpansBothSidesOfZero() {
        DoubleSeekBar bar = new DoubleSeekBar(RuntimeEnvironment.getApplication());
        int[] last = new int[1];
        bar.setOnSeekProgressListener(progress -> last[0] = progress);
        bar.setRange(-100, 100);
        bar.layout(0, 0, 400, 80);

        long now = SystemClock.uptimeMillis();
        // A move with no preceding down event, at y 70 inside the 80 px height.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 70, 0));
        assertEquals(-100, last[0]);
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 400, 70, 0));
        assertEquals(100, last[0]);
    }
}
