package com.ss.android.eyeu.camera.effect;

/**
 * Beauty effect resource dir plus two tuning values passed through unchanged.
 */
public class BeautyParam {
    public String path;
    public float intensity;
    public float ratio;

    public BeautyParam(String path, float intensity, float ratio) {
        this.path = path;
        this.intensity = intensity;
        this.ratio = ratio;
    }
}
