/*
 * Plain holder for one media item's id, type, path, duration and add time.
 */
package com.ss.android.eyeu.gallery;

public class MediaEntry {
    public int duration;
    public int id;
    public int type;
    public long dateAdded;
    public String path;
}
