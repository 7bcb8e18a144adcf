/*
 * Repeatedly measures average milliseconds per frame over short runs of three counted frames and
 * passes each result to a listener. Frames are ignored while enabled is false. Each cycle goes
 * from IDLE, which marks the begin time, to ING, which counts frames, to DONE. The next frame
 * after DONE or TERMINATE resets to IDLE, so terminate() only abandons the current cycle.
 */
package com.ss.android.eyeu.camera.utils;

import android.os.SystemClock;

import com.bytedance.article.common.utility.Logger;

public class RealTimeFrameSpeedCalculator {

    private static final String TAG = RealTimeFrameSpeedCalculator.class.getSimpleName();

    public interface FrameSpeedListener {
        void onFrameSpeedCalculated(int frameSpeed);
    }

    private enum Status {
        IDLE, ING, DONE, TERMINATE
    }

    private Status status = Status.IDLE;
    private FrameSpeedListener listener;

    private long effectiveBeginTime;
    private long effectiveEndTime;
    private int effectiveDrawTimes;
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void onFrameDrawn() {
        if (!enabled) {
            return;
        }

        // One cycle spans five calls. The 1st sets the begin time, the 2nd to 4th are counted and
        // the 4th ends the run, and the 5th resets to IDLE.
        if (status == Status.IDLE) {
            tryStart();
        } else if (status == Status.ING) {
            effectiveDrawTimes++;
            tryFinish();
        } else if (status == Status.TERMINATE) {
            restartIfFinished();
        } else {
            restartIfFinished();
        }
    }

    public void terminate() {
        if (status == Status.IDLE || status == Status.ING) {
            status = Status.TERMINATE;
            clearCounters();
        }
    }

    private void restartIfFinished() {
        if (status == Status.TERMINATE || status == Status.DONE) {
            status = Status.IDLE;
            clearCounters();
        }
    }

    private void clearCounters() {
        effectiveBeginTime = 0L;
        effectiveEndTime = 0L;
        effectiveDrawTimes = 0;
    }

    private void tryStart() {
        long drawTime = SystemClock.elapsedRealtime();
        if (status == Status.IDLE) {
            // A reset always zeroes effectiveEndTime, so after a reset the begin time is this
            // frame's draw time.
            if (effectiveEndTime == 0L) {
                effectiveBeginTime = drawTime;
            } else {
                if (drawTime > effectiveEndTime) {
                    effectiveBeginTime = effectiveEndTime;
                }
            }
            status = Status.ING;
        }
    }

    private void tryFinish() {
        long drawTime = SystemClock.elapsedRealtime();
        // For example, a begin time of 1,000 ms and a third counted frame at 1,050 ms give (1,050
        // − 1,000) / 3 = 16 ms.
        if (status == Status.ING && effectiveDrawTimes >= 3) {
            effectiveEndTime = drawTime;
            notifyListener(computeFrameSpeed());
            // The listener is called before status becomes DONE, so notifyListener still sees ING
            // and its TERMINATE check passes.
            status = Status.DONE;
        }
    }

    // in milliseconds
    private int computeFrameSpeed() {
        // -1 is passed to the listener when the timings are not increasing or no frames were
        // counted.
        if (effectiveBeginTime <= 0L ||
            effectiveEndTime <= 0L ||
            effectiveEndTime <= effectiveBeginTime ||
            effectiveDrawTimes <= 0) {
            Logger.e(TAG, "calculate mEffectiveBegingTime = " + effectiveBeginTime +
                ", mEffectiveEndTime = " + effectiveEndTime +
                ", mEffectiveDrawTimes = " + effectiveDrawTimes);
            return -1;
        }
        return (int) ((effectiveEndTime - effectiveBeginTime) / effectiveDrawTimes);
    }

    private void notifyListener(int frameSpeed) {
        // There is no callback when the listener is null or the run is terminated, so
        // clearListener stops any further results.
        if (listener != null && status != Status.TERMINATE) {
            listener.onFrameSpeedCalculated(frameSpeed);
        }
    }

    public void clearListener() {
        listener = null;
    }
}
