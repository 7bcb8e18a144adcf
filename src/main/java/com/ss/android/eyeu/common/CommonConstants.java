/*
 * Holds app-wide constants and maps numeric media and source type codes to the lowercase names
 * used as labels.
 */
package com.ss.android.eyeu.common;

public final class CommonConstants {
    public static float aspectRatio = 1.1315789F;
    public static final String[] CATEGORIES = new String[]{"used_sticker_history", "recommend", "hot", "new", "cute", "funny", "comic", "star", "national", "technology", "hip hop", "classical", "terror", "cartoon", "summer", "winter", "interest", "painting", "zoology", "popular", "children", "dream"};

    public CommonConstants() {
    }

    public static String getMediaTypeName(int mediaType) {
        return mediaType == 1?"pic":(mediaType == 2?"video":(mediaType == 3?"gif":"unknown"));
    }

    public static String getSourceTypeName(int sourceType) {
        // Codes 1 to 3 map to system, app_single and app_collage, while 0 and every other value
        // give "unknown".
        return sourceType == 0?"unknown":(sourceType == 1?"system":(sourceType == 2?"app_single":(sourceType == 3?"app_collage":"unknown")));
    }
}
