/*
 * Cubic curves that go from start at t = 0 to start + change at t = duration.
 */
package com.ss.android.eyeu.edit.crop;

/**
 * 裁剪动画的缓动曲线：t 为已过时间，start 起点，change 总变化量，duration 总时长
 */
public class Easing {

    /** Cubic ease-out. */
    public static float easeTranslate(float t, float start, float change, float duration) {
        // At half time t becomes -0.5, giving start + 0.875 * change.
        t = t / duration - 1;
        return change * (t * t * t + 1) + start;
    }

    /** Cubic ease-in-out. */
    public static float easeScale(float t, float start, float change, float duration) {
        // At half time t = 1, which takes the second branch: start + change / 2.
        t = t / (duration / 2);
        if (t < 1) {
            return change / 2 * t * t * t + start;
        }
        t -= 2;
        return change / 2 * (t * t * t + 2) + start;
    }
}
