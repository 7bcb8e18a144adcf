package com.ss.android.eyeu.media;

import com.ss.android.eyeu.collage.CollageConstant;

/**
 * Asset paths of the collage templates, one GB2312 JSON file per ratio and photo count.
 */
public class CollageTemplateSource {

    /**
     * @return the asset path, or null when there are no templates for this count (2 to 9 photos)
     */
    public static String getPath(CollageConstant.RatioType ratio, int count) {
        if (ratio == null || count < 2 || count > 9) {
            return null;
        }
        // Every ratio other than oneToOne maps to 3_4; for example, oneToOne with 4 photos gives
        // "collage/1_1/4.json".
        return "collage/" + (ratio == CollageConstant.RatioType.oneToOne ? "1_1" : "3_4") + "/" + count + ".json";
    }
}
