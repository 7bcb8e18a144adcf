/*
 * Maps animation progress t from 0 to 1 onto a bounce made of four parabolas with the same 7.5625
 * coefficient; they dip to 0.75, 0.9375 and 0.984375, and the last reaches 1 at t = 1.
 */
package com.ss.android.eyeu.camera;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        // piecewise parabolic bounce easing
        if (t < 0.36363636363636365) return 7.5625f * t * t;
        else if (t < 0.7272727272727273) return 7.5625f * (t -= 0.54545456f) * t + 0.75f;
        else if (t < 0.9090909090909091) return 7.5625f * (t -= 0.8181818f) * t + 0.9375f;
        else return 7.5625f * (t -= 0.95454544f) * t + 0.984375f;
    }
}
