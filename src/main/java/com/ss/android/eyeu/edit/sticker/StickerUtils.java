/*
 * Builds the item lists that the sticker grid shows, and the title for a scene. A cloud list has a
 * recommended section for the scene followed by an all section. A local list has only the
 * recommended section, filled from the scene's emoji folder on disk.
 */
package com.ss.android.eyeu.edit.sticker;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.model.CloudFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerUtils {

    public static String sceneKeywords[] = new String[]{"none", "all", "woman","man","food", "scenery"};

    /**
     * Matching is exact and case-sensitive: an empty or null scene gives null, and any unknown
     * value, 'man' included, gets the NONE title.
     */
    public static String getSceneTitle(Context context, String sceneType) {
        if (TextUtils.isEmpty(sceneType)) {
            return null;
        } else if (sceneType.equals("NONE")) {
            return context.getString(R.string.SCENE_NONE_STICKER);
        } else if (sceneType.equals("MAN")) {
            return context.getString(R.string.SCENE_MAN_STICKER);
        } else if (sceneType.equals("WOMAN")) {
            return context.getString(R.string.SCENE_WOMAN_STICKER);
        } else if (sceneType.equals("SCENERY")) {
            return context.getString(R.string.SCENE_SCENERY_STICKER);
        } else if (sceneType.equals("INDOOR")) {
            return context.getString(R.string.SCENE_INDOOR_STICKER);
        } else if (sceneType.equals("FOOD")) {
            return context.getString(R.string.SCENE_FOOD);
        } else if (sceneType.equals("ARCHITECTURE")) {
            return context.getString(R.string.SCENE_ARCHITECTURE_STICKER);
        } else if (sceneType.equals("TREE")) {
            return context.getString(R.string.SCENE_TREE_STICKER);
        } else if (sceneType.equals("FLOWER")) {
            return context.getString(R.string.SCENE_FLOWER_STICKER);
        } else if (sceneType.equals("NIGHT_SCAPE")) {
            return context.getString(R.string.SCENE_NIGHT_SCAPE_STICKER);
        } else {
            return context.getString(R.string.SCENE_NONE_STICKER);
        }
    }

    /**
     * Builds a "recommended" section of files tagged with sceneType, then an "all" section of
     * files tagged "ALL"; a file tagged with both appears twice, as separate StickerItem objects.
     */
    public static List<StickerItem> buildStickerList(Context context, String sceneType, List<CloudFile> files) {
        List<StickerItem> stickers = new ArrayList<>();
        StickerItem sticker = new StickerItem(context.getString(R.string.editor_sticker_recommend));
        stickers.add(sticker);
        // A null sceneType matches no tags, so the recommended section then holds only its header.
        for (CloudFile file : files) {
            StickerItem s = new StickerItem(file);
            if (s.actions.contains(sceneType)) {
                stickers.add(s);
            }
        }
        // For files A {MAN}, B {MAN, ALL} and C {ALL} with scene MAN, the result is [recommend, A,
        // B, all, B, C].
        sticker = new StickerItem(context.getString(R.string.editor_sticker_all));
        stickers.add(sticker);
        for (CloudFile file : files) {
            StickerItem s = new StickerItem(file);
            if (s.actions.contains("ALL")) {
                stickers.add(s);
            }
        }
        return stickers;
    }

    public static List<StickerItem> buildLocalStickerList(Context context, String sceneType) {
        if (TextUtils.isEmpty(sceneType)) {
            // An empty scene is read as NONE, so both the folder lookup and the item tags use
            // NONE.
            sceneType = "NONE";
        }
        List<StickerItem> stickers = new ArrayList<>();
        StickerItem recommend = new StickerItem(context.getString(R.string.editor_sticker_recommend));
        stickers.add(recommend);
        // build sceneType related stickers
        String localEmojiDir = CameraFileUtils.getEmojiDir(sceneType.toLowerCase());
        // The lower-cased scene is passed to CameraFileUtils.getEmojiDir; a null result leaves
        // only the header.
        if (localEmojiDir != null) {
            File file = new File(localEmojiDir);
            File[] icons = file.listFiles();
            // If the scene folder is unreadable or empty, the files from the scenery folder are
            // used instead, and they are still tagged with the requested scene.
            if (icons == null || icons.length == 0) {
                String sceneryDir = CameraFileUtils.getEmojiDir("scenery");
                if (sceneryDir != null) {
                    file = new File(sceneryDir);
                    icons = file.listFiles();
                }
            }
            if (icons != null) {
                // Every file becomes a custom local item; File.listFiles gives no fixed order, so
                // tile order follows the file system.
                for (File icon: icons) {
                    stickers.add(new StickerItem(sceneType, icon.getAbsolutePath()));
                }
            }
        }
        return stickers;
    }
}
