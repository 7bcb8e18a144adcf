/*
 * Describes one art-filter list entry: a thumbnail in url, a display name, a style_name and flags
 * for availability and selection. getPreset builds the eight built-in entries with local mipmap
 * thumbnails. mapUrl swaps a matching entry's url for the same local thumbnail, looked up by
 * display name, so the two tables must stay in step.
 */
package com.ss.android.eyeu.edit.artfilter.model;

import android.support.v4.util.ArrayMap;

import com.ss.android.eyeu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 艺术滤镜的列表项实体类
 */
public class ArtFilter {
    /**
     * Typed as Object so it can hold a thumbnail resource id Integer, as getPreset and mapUrl put
     * there, or any other value a caller supplies.
     */
    public Object url;
    public String name;
    public String style_name;
    public ArtFilterOption need_option;
    public boolean canUse;
    public boolean selected;

    /**
     * Maps a display name to its thumbnail id, using the same names getPreset uses; lookups are
     * exact and case-sensitive, so "ruby" finds nothing.
     */
    private static ArrayMap<String, Integer> NameToResMap = new ArrayMap<>();

    static {
        NameToResMap.put("Ruby", R.mipmap.filter_thumbnail_babyfish);
        NameToResMap.put("Solid", R.mipmap.filter_thumbnail_solid);
        NameToResMap.put("Gold", R.mipmap.filter_thumbnail_piano);
        NameToResMap.put("Bronze", R.mipmap.filter_thumbnail_bronze);
        NameToResMap.put("Orchids", R.mipmap.filter_thumbnail_orchids);
        NameToResMap.put("Red&Blue", R.mipmap.filter_thumbnail_alfred);
        NameToResMap.put("Colorful", R.mipmap.filter_thumbnail_colorful);
        NameToResMap.put("Indigo", R.mipmap.filter_thumbnail_cyan);
    }

    public ArtFilter() {
    }

    public ArtFilter(Object url, String name, String style_name) {
        this.url = url;
        this.name = name;
        this.style_name = style_name;
    }


    /** 根据原始名称重新映射本地缩略图资源 */
    public static void mapUrl(ArtFilter filter) {
        // A null filter, or a name missing from the map, leaves url unchanged; e.g. name "Bronze"
        // sets url to the bronze thumbnail id, while name "Sepia" keeps its old url.
        if (filter != null) {
            Integer resId = NameToResMap.get(filter.name);
            if (resId != null) {
                filter.url = resId;
            }
        }
    }

    public static List<ArtFilter> getPreset() {
        List<ArtFilter> list = new ArrayList<>();
        list.add(new ArtFilter(R.mipmap.filter_thumbnail_babyfish, "Ruby", "babyfish"));
        list.add(new ArtFilter(R.mipmap.filter_thumbnail_solid, "Solid", "solid"));
        list.add(new ArtFilter(R.mipmap.filter_thumbnail_piano, "Gold", "fire"));
        list.add(new ArtFilter(R.mipmap.filter_thumbnail_bronze, "Bronze", "bronze"));
        list.add(new ArtFilter(R.mipmap.filter_thumbnail_orchids, "Orchids", "orchids"));
        list.add(new ArtFilter(R.mipmap.filter_thumbnail_alfred, "Red&Blue", "alfred"));
        list.add(new ArtFilter(R.mipmap.filter_thumbnail_colorful, "Colorful", "colorful"));
        list.add(new ArtFilter(R.mipmap.filter_thumbnail_cyan, "Indigo", "cyan"));
        return list;
    }
}
