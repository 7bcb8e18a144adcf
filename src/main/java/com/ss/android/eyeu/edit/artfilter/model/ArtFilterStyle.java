/*
 * Plain data holder: one public list of ArtFilter entries, with no logic.
 */
package com.ss.android.eyeu.edit.artfilter.model;

import java.util.List;

/**
 * 艺术滤镜风格列表接口的返回
 */
public class ArtFilterStyle {
    public List<ArtFilter> style_list;
}
