/*
 * Holds one music choice: its display name, icon, where its audio lives and whether it is selected
 * and ready to play. Its three constructors cover a database track, a bundled asset track and the
 * empty "none" choice, and defaultList builds the offline list from the last two.
 */
package com.ss.android.eyeu.edit.music;

import android.content.Context;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.model.CloudFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 短视频音乐
 */
public class MusicItem {
    public String name;
    public String url;
    public String md5;
    /**
     * Either a URI string or a drawable resource id, as the constructors and defaultList set it.
     */
    public Object icon;

    public String localPath;
    public boolean selected;
    public boolean downloaded;
    public boolean isAsset;

    public MusicItem(CloudFile cloudFile) {
        // Splits on an ASCII or full-width slash and takes the second part, so the path needs at
        // least one slash. Example: "music/Pluto" gives the name "Pluto".
        String[] names = cloudFile.path.split("/|／");
        this.name = names[1];
        this.md5 = cloudFile.md5;
        this.url = cloudFile.url;
        this.selected = false;
        this.icon = cloudFile.icon;
        this.downloaded = false;
        this.isAsset = false;
    }

    public MusicItem(String name) {
        this.name = name;
        this.icon = "file:///android_asset/music/" + name + ".png";
        this.localPath = "music/" + name + ".mp3";
        this.downloaded = true;
        this.selected = false;
        this.isAsset = true;
    }

    // For None
    public MusicItem() {

    }

    public static List<MusicItem> defaultList(Context context) {
        List<MusicItem> list = new ArrayList<>();
        MusicItem none = new MusicItem();
        none.name = context.getString(R.string.editor_none);
        none.icon = R.mipmap.ic_no_music;
        none.selected = true;
        none.downloaded = true;
        list.add(none);
        list.add(new MusicItem("Anemone"));
        list.add(new MusicItem("Pluto"));
        list.add(new MusicItem("Sorry"));
        return list;
    }
}
