/*
 * Client model of a downloadable resource that the server lists, compared by value over every
 * server-sent field.
 */
package com.ss.android.eyeu.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 服务端下发的资源文件（贴纸、表情、音乐）
 */
public class CloudFile implements Serializable {
    /**
     * "<type>/<name>", the name is the part after the slash. Equality covers what the server sends,
     * not the local download status.
     */
    public String path;
    public String md5;
    public String url;
    public String type;
    public int pos;
    public String tag;
    public String icon;
    public String content;
    public String action_type;
    public String sticker_icon;
    public String bg_icon;
    public String down_grade_url;
    public String down_grade_md5;

    /**
     * It is not transient, so Java serialization keeps it with the other fields.
     */
    private int downloadStatus;

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * pos is boxed here, so Arrays.equals compares it by value. A null field matches only null in
     * the same slot.
     */
    private Object[] values() {
        return new Object[]{path, md5, url, type, pos, tag, icon, content, action_type, sticker_icon, bg_icon,
                down_grade_url, down_grade_md5};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CloudFile && Arrays.equals(values(), ((CloudFile) o).values());
    }

    @Override
    public int hashCode() {
        // It uses the same array as equals, so equal objects always hash alike.
        return Arrays.hashCode(values());
    }
}
