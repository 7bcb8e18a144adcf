/*
 * Stores a MediaInfo as a database row. The paths are copied into their own columns, and the whole
 * object is serialized with Gson into mediaInfoJson. toMediaInfo parses that JSON back.
 */
package com.ss.android.eyeu.gallery;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.ss.android.eyeu.model.MediaInfo;

public class MediaInfoRecord extends BaseModel{
    public long id;
    public String path;
    public String originalPath;
    public String mediaInfoJson;
    public int status;

    public MediaInfoRecord() {
    }

    public MediaInfoRecord(MediaInfo mediaInfo) {
        // A null or empty path throws, so every record built from a MediaInfo has a path.
        if (TextUtils.isEmpty(mediaInfo.path)) {
            throw new RuntimeException("mediaInfo path should not be null!");
        }
        if (!TextUtils.isEmpty(mediaInfo.path)) {
            this.path = mediaInfo.path;
        }

        if(!TextUtils.isEmpty(mediaInfo.originalPath)){
            this.originalPath=mediaInfo.originalPath;
        }

        // If serialization fails, mediaInfoJson stays null, and toMediaInfo will later return
        // null.
        try {
            this.mediaInfoJson = new Gson().toJson(mediaInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no JSON was stored or when parsing fails; otherwise it returns a new
     * MediaInfo each time.
     */
    public MediaInfo toMediaInfo() {
        if (mediaInfoJson != null) {
            try {
                return new Gson().fromJson(mediaInfoJson, MediaInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
