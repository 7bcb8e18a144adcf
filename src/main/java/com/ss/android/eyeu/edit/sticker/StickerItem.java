/*
 * Holds one grid entry: a section title, a sticker from the cloud database, or a sticker from a
 * local file. Each of the three constructors fills the fields its kind of entry uses.
 */
package com.ss.android.eyeu.edit.sticker;

import com.ss.android.eyeu.model.CloudFile;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The data model to describe a sticker resource, can either be online (on Cloud) or local
 */
public class StickerItem {

    /**
     * The file name
     */
    public String path;
    public String md5;
    public String url;
    /**
     * Scene tags the sticker belongs to; being a set, a tag repeated in the source is kept only
     * once.
     */
    public Set<String> actions = new HashSet<>();
    public String icon;
    public boolean selected;
    public boolean local;
    public boolean custom;
    public boolean isTitle;
    public String titleText;

    public String filePath;

    public StickerItem(String action, String path) {
        this.path = new File(path).getName();
        this.icon = "file://" + path;
        this.filePath = path;
        this.local = true;
        this.selected = false;
        this.custom = true;
        this.isTitle = false;
        actions.add(action);
    }

    public StickerItem(CloudFile cloudFile) {
        this.path = cloudFile.path;
        this.md5 = cloudFile.md5;
        this.url = cloudFile.url;
        this.selected = false;
        this.icon = cloudFile.icon;
        this.local = false;
        this.custom = false;
        this.isTitle = false;
        if (!cloudFile.action_type.contains(",")) {
            actions.add(cloudFile.action_type);
        } else {
            // For example 'MAN,ALL' gives the tags MAN and ALL; the parts are not trimmed.
            String[] types = cloudFile.action_type.split(",");
            for (String type : types) {
                actions.add(type);
            }
        }
    }

    public StickerItem(String text) {
        this.isTitle = true;
        this.titleText = text;
    }
}
