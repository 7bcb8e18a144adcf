package com.ss.android.eyeu.edit.artfilter.model;

/**
 * 艺术滤镜的使用条件
 */
public class ArtFilterOption {
    /** The style is for photos of people only. */
    public boolean face;
}
