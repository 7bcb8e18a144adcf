/*
 * Groups the four effect settings applied together (beauty, face reshape, sticker and filter) and
 * provides factories for a default beauty and a blank filter. Only the sticker has a setter, so it
 * can be swapped while the other three stay as built.
 */
package com.ss.android.eyeu.camera.effect;

import com.ss.android.eyeu.camera.utils.CameraFileUtils;

public class EffectBundle {
    public BeautyParam beauty;
    public ReshapeMode reshape;
    public Sticker sticker;
    public FilterParam filter;

    public EffectBundle(BeautyParam beauty, ReshapeMode reshape, Sticker sticker, FilterParam filter) {
        this.beauty = beauty;
        this.reshape = reshape;
        this.sticker = sticker;
        this.filter = filter;
    }

    public void setSticker(Sticker sticker) {
        this.sticker = sticker;
    }

    public static BeautyParam createDefaultBeauty() {
        // Default beauty uses the unpacked "Beauty_12" resource with smoothing 0.66 and whitening
        // 0.52.
        String path = CameraFileUtils.getZipUnpackDir("beauty", "Beauty_12");
        return new BeautyParam(path, 0.66f, 0.52f);
    }

    /**
     * Returns a filter with empty name, path and type, null data and strength 0.48.
     */
    public static FilterParam createFilter() {
        return new FilterParam();
    }
}
