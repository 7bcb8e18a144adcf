package com.ss.android.eyeu.camera.effect;

/**
 * Beauty effect resource dir plus its smoothing and whitening strengths.
 */
public class BeautyParam {
    public String path;
    public float smoothIntensity;
    public float whitenIntensity;

    public BeautyParam(String path, float smoothIntensity, float whitenIntensity) {
        this.path = path;
        this.smoothIntensity = smoothIntensity;
        this.whitenIntensity = whitenIntensity;
    }
}
