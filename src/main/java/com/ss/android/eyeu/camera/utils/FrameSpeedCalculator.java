/*
 * Measures the average time per drawn frame once and reports it as an analytics event. Frames
 * drive a state machine. IDLE waits until 2 seconds have passed since its first frame. ING then
 * counts frames for 3 seconds. DONE computes milliseconds per frame, buckets the result and logs
 * it with the device brand and model. terminate() from IDLE or ING abandons the run, and the next
 * frame returns to IDLE to wait again. DONE is final.
 */
package com.ss.android.eyeu.camera.utils;

import android.os.Build;
import android.os.SystemClock;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.analytics.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameSpeedCalculator {

    private static final String TAG = FrameSpeedCalculator.class.getSimpleName();

    private enum Status {
        IDLE, ING, DONE, TERMINATE
    }

    private Status status;

    private long idleStartTime;
    private long effectiveBeginTime;
    private long effectiveEndTime;
    private int effectiveDrawTimes;

    private static final long DISCARD_DRAW_TIME = 2 * 1000L;
    private static final long EFFECTIVE_DRAW_TIME = 3 * 1000L;

    public FrameSpeedCalculator() {
        status = Status.IDLE;
        clearCounters();
    }

    /**
     * Returns false only once a report has been made. A terminated run still counts as calculating
     * because the next frame restarts it.
     */
    public boolean isCalculating() {
        return status == Status.ING || status == Status.IDLE || status == Status.TERMINATE;
    }

    public void onFrameDrawn() {
        if (status == Status.IDLE) {
            tryStart();
        } else if (status == Status.ING) {
            effectiveDrawTimes++;
            tryFinish();
        } else if (status == Status.TERMINATE) {
            // The first frame after termination is not counted. It only resets to IDLE, and the
            // frame after it opens a new 2-second wait.
            resetToIdle();
        }
    }

    public void terminate() {
        if (status == Status.IDLE || status == Status.ING) {
            status = Status.TERMINATE;
            clearCounters();
        }
    }

    private void resetToIdle() {
        if (status == Status.TERMINATE) {
            status = Status.IDLE;
            clearCounters();
        }
    }

    private void clearCounters() {
        idleStartTime = 0L;
        effectiveBeginTime = 0L;
        effectiveEndTime = 0L;
        effectiveDrawTimes = 0;
    }

    private void tryStart() {
        // An idleStartTime of 0 marks the first frame of the wait. clearCounters sets it back to
        // 0, so every restart waits the full 2 seconds again.
        if (idleStartTime == 0L) {
            idleStartTime = SystemClock.elapsedRealtime();
        }
        long drawTime = SystemClock.elapsedRealtime();
        // For example, with a first frame at 10,000 ms and a later frame at 12,000 ms, the gap
        // reaches 2,000 and counting begins at 12,000. That starting frame itself is not counted.
        if (status == Status.IDLE && drawTime - idleStartTime >= DISCARD_DRAW_TIME) {
            effectiveBeginTime = drawTime;
            status = Status.ING;
        }
    }

    private void tryFinish() {
        long drawTime = SystemClock.elapsedRealtime();
        if (status == Status.ING && drawTime - effectiveBeginTime >= EFFECTIVE_DRAW_TIME) {
            status = Status.DONE;
            effectiveEndTime = drawTime;
            reportFrameSpeed(computeFrameSpeed());
        }
    }

    private int computeFrameSpeed() {
        // -1 marks non-increasing timings or zero counted frames. It is still reported, and it
        // falls in section 1.
        if (effectiveBeginTime <= 0L ||
            effectiveEndTime <= 0L ||
            effectiveEndTime <= effectiveBeginTime ||
            effectiveDrawTimes <= 0) {
            Logger.e(TAG, "calculate mEffectiveBegingTime = " + effectiveBeginTime +
                ", mEffectiveEndTime = " + effectiveEndTime +
                ", mEffectiveDrawTimes = " + effectiveDrawTimes);
            return -1;
        }
        // Elapsed milliseconds are divided by counted frames, truncated. For example, (15,000 −
        // 12,000) / 180 = 16 ms per frame.
        return (int) ((effectiveEndTime - effectiveBeginTime) / effectiveDrawTimes);
    }

    private void reportFrameSpeed(int frameSpeed) {
        JSONObject json = new JSONObject();
        // A JSONException is only printed, and the event is still logged with whatever fields were
        // added before it.
        try {
            json.put("frame_speed", frameSpeed);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("frame_speed_section", getFrameSpeedSection(frameSpeed));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventLogger.logEventWithParams("camera_draw", json);
    }

    private int getFrameSpeedSection(int frameSpeed) {
        // Sections are half-open ranges. Below 40 is one section, then 20 ms steps up to 100, 10
        // ms steps up to 150, one section for 150–200 and one for 200 and above. For example, 16
        // ms gives section 1 and 105 ms gives section 5.
        int section = 0;
        if (frameSpeed < 40) {
            section = 1; // <40
        } else if (frameSpeed >= 40 && frameSpeed < 60) {
            section = 2; // 40-60
        } else if (frameSpeed >= 60 && frameSpeed < 80) {
            section = 3; // 60-80
        } else if (frameSpeed >= 80 && frameSpeed < 100) {
            section = 4; // 80-100
        } else if (frameSpeed >= 100 && frameSpeed < 110) {
            section = 5; // 100-110
        } else if (frameSpeed >= 110 && frameSpeed < 120) {
            section = 6; // 110-120
        } else if (frameSpeed >= 120 && frameSpeed < 130) {
            section = 7; // 120-130
        } else if (frameSpeed >= 130 && frameSpeed < 140) {
            section = 8; // 130-140
        } else if (frameSpeed >= 140 && frameSpeed < 150) {
            section = 9; // 140-150
        } else if (frameSpeed >= 150 && frameSpeed < 200) {
            section = 10; // 150-200
        } else {
            section = 11; // >=200
        }
        return section;
    }
}
