package com.ss.android.eyeu.camera;

import android.content.Context;

import com.ss.android.eyeu.R;

/**
 * Scenes the camera recognizes. Each has its name, its icons, and the asset zip under assets/filter
 * that holds its filters (null when it uses the mood filters of NONE).
 */
public enum Scene {
    /**
     * Only NONE has a sample photo; the others pass 0 and use NONE's. MAN and WOMAN have no zip.
     */
    NONE("mood.zip", R.drawable.scene_sample, R.string.scene_none, R.drawable.scene_none_light, R.drawable.scene_none_dark),
    MAN(null, 0, R.string.scene_man, R.drawable.scene_man_light, R.drawable.scene_man_dark),
    WOMAN(null, 0, R.string.scene_woman, R.drawable.scene_woman_light, R.drawable.scene_woman_dark),
    SCENERY("scenery.zip", 0, R.string.scene_scenery, R.drawable.scene_scenery_light, R.drawable.scene_scenery_dark),
    INDOOR("indoor.zip", 0, R.string.scene_indoor, R.drawable.scene_indoor_light, R.drawable.scene_indoor_dark),
    FOOD("food.zip", 0, R.string.scene_food, R.drawable.scene_food_light, R.drawable.scene_food_dark),
    TREE("tree.zip", 0, R.string.scene_tree, R.drawable.scene_tree_light, R.drawable.scene_tree_dark),
    FLOWER("flower.zip", 0, R.string.scene_flower, R.drawable.scene_flower_light, R.drawable.scene_flower_dark),
    NIGHT_SCAPE("night.zip", 0, R.string.scene_night, R.drawable.scene_night_light, R.drawable.scene_night_dark),
    ARCHITECTURE("architecture.zip", 0, R.string.scene_architecture, R.drawable.scene_architecture_light, R.drawable.scene_architecture_dark);

    private final String assetZipName;
    private final int drawableRes;
    private final int nameRes;
    private final int lightIcon;
    private final int darkIcon;

    Scene(String assetZipName, int drawableRes, int nameRes, int lightIcon, int darkIcon) {
        this.assetZipName = assetZipName;
        this.drawableRes = drawableRes;
        this.nameRes = nameRes;
        this.lightIcon = lightIcon;
        this.darkIcon = darkIcon;
    }

    public String getAssetZipName() {
        return assetZipName;
    }

    /**
     * Sample photo the filter icons are rendered from; 0 means use NONE's.
     */
    public int getDrawableRes() {
        return drawableRes;
    }

    /**
     * These are the two scenes with no zip of their own.
     */
    public boolean isPerson() {
        return this == MAN || this == WOMAN;
    }

    /**
     * Light icon over the full-screen preview, dark icon over the white bars.
     */
    public int getSmallIcon(boolean portrait) {
        // Portrait gets the light icon, any other layout the dark one.
        return portrait ? lightIcon : darkIcon;
    }

    public int getLargeIcon() {
        return lightIcon;
    }

    /**
     * Before scanning, every scene shows the same icon.
     */
    public int getIconRes(boolean scanned) {
        return scanned ? darkIcon : R.drawable.scene_unscanned;
    }

    public String toDisplayString(Context context) {
        return context.getString(nameRes);
    }

    public String toFilterDisplayString(Context context) {
        // The scene's name is put into the filter title format.
        return context.getString(R.string.scene_filter_title, toDisplayString(context));
    }
}
