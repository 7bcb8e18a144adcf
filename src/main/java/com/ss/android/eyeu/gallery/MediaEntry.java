package com.ss.android.eyeu.gallery;

/**
 * Plain holder of media fields with no behavior.
 */
public class MediaEntry {
    public int status;
    public int mediaType;
    public int sortOrder;
    public long dateAdded;
    public String displayName;
}
