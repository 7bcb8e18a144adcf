/*
 * Resolves a Scene to the FilterParam objects named in its array. getFiltersForScene chooses the
 * array, and loadFilters looks each name up and drops those it cannot find. The result goes into a
 * static map created on first use. NONE, MAN and WOMAN share the mood list, and every other scene
 * array holds 8 names. An empty result is not cached, so lookups for that scene are repeated on
 * later calls.
 */
package com.ss.android.eyeu.camera;

import com.bytedance.common.utility.LogUtil;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.effect.FilterParam;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each scene to its filter list, looked up by name in CameraFileUtils.filterEffectMap.
 * MOOD_FILTER_ICON_IDS and MOOD_FILTER_NAMES are parallel arrays of length 10.
 */
public class FilterManager {

    /**
     * Index i is the icon for MOOD_FILTER_NAMES[i]. Reordering one array without the other pairs
     * icons with the wrong names.
     */
    public static final int[] MOOD_FILTER_ICON_IDS = new int[] {
            R.drawable.young,
            R.drawable.age,
            R.drawable.tranquility,
            R.drawable.reveries,
            R.drawable.serenity,
            R.drawable.mist,
            R.drawable.melancholy,
            R.drawable.lullaby,
            R.drawable.flipped,
            R.drawable.memories
    };

    /**
     * Holds only non-empty lists. Callers receive the cached list itself, so changing it changes
     * what later calls return.
     */
    private static Map<Scene, List<FilterParam>> sceneFilterCache;

    public static final String[] MOOD_FILTER_NAMES = new String[] {
            "Young",
            "Age",
            "Tranquility",
            "Reveries",
            "Serenity",
            "Mist",
            "Melancholy",
            "Lullaby",
            "Flipped",
            "Memories"
    };

    /**
     * Entries must match filterEffectMap keys exactly, including case and spaces (for example
     * "Soft white" or "Starry Sky"). A name that does not match is skipped.
     */
    public static final String[] SCENERY_FILTER_NAMES = new String[] {
            "Blueday",
            "Contrast",
            "Rainbow",
            "Sunset",
            "Water",
            "Winter",
            "Sundown",
            "Ancient"
    };

    public static final String[] INDOOR_FILTER_NAMES = new String[] {
            "Modern",
            "Barocco",
            "Matte",
            "Cold",
            "Soft white",
            "Sunlight",
            "Golden",
            "Office"
    };

    public static final String[] FOOD_FILTER_NAMES = new String[] {
            "Delicious",
            "Savory",
            "Exquisite",
            "Luscious",
            "Scrumptious",
            "Yummy",
            "Scrummy",
            "Toothsome"
    };

    public static final String[] TREE_FILTER_NAMES = new String[] {
            "Emerald",
            "Grove",
            "Kelly",
            "Lush",
            "Viridity",
            "Verdant",
            "Dense",
            "Jade"
    };

    public static final String[] FLOWER_FILTER_NAMES = new String[] {
            "Brisk",
            "Eclipse",
            "Peony",
            "Butterfly",
            "Iris",
            "Sunflower",
            "Demureness",
            "Whisper"
    };

    public static final String[] NIGHT_FILTER_NAMES = new String[] {
            "Cockshut",
            "Gloaming",
            "Gorgeous",
            "Streetlight",
            "Nightclub",
            "Starry Sky",
            "Nocturne",
            "Night"
    };

    public static final String[] ARCHITECTURE_FILTER_NAMES = new String[] {
            "City",
            "Monuments",
            "Rural",
            "Spacious",
            "Splendid",
            "Street",
            "Town",
            "Edifice"
    };

    /**
     * Keeps the array order, and logs and skips names with no entry. Returns an empty list, never
     * null, when nothing matches.
     */
    static List<FilterParam> loadFilters(String[] filterNames) {
        List<FilterParam> ret = new ArrayList<>();
        for (String filterName : filterNames) {
            FilterParam param = CameraFileUtils.filterEffectMap.get(filterName);
            if (param != null) {
                ret.add(param);
            } else {
                LogUtil.error("FilterManager", "filter not found: " + filterName);
            }
        }
        return ret;
    }

    /**
     * A scene that falls to the default branch returns null. A scene whose names all miss returns
     * an empty list that is not cached.
     */
    public static List<FilterParam> getFiltersForScene(Scene scene) {
        if (sceneFilterCache == null) {
            sceneFilterCache = new HashMap<>();
        }
        List<FilterParam> filterParams = null;
        // A null scene misses the cache and then throws NullPointerException in the switch.
        if (sceneFilterCache.get(scene) == null) {
            switch (scene) {
                case NONE:
                case MAN:
                case WOMAN:
                    filterParams = loadFilters(MOOD_FILTER_NAMES);
                    break;
                case SCENERY:
                    filterParams = loadFilters(SCENERY_FILTER_NAMES);
                    break;
                case INDOOR:
                    filterParams = loadFilters(INDOOR_FILTER_NAMES);
                    break;
                case FOOD:
                    filterParams = loadFilters(FOOD_FILTER_NAMES);
                    break;
                case TREE:
                    filterParams = loadFilters(TREE_FILTER_NAMES);
                    break;
                case FLOWER:
                    filterParams = loadFilters(FLOWER_FILTER_NAMES);
                    break;
                case NIGHT_SCAPE:
                    filterParams = loadFilters(NIGHT_FILTER_NAMES);
                    break;
                case ARCHITECTURE:
                    filterParams = loadFilters(ARCHITECTURE_FILTER_NAMES);
                    break;
                default:
                    break;
            }
            // Empty results are not cached, so a later call after filterEffectMap is populated can
            // still load the list.
            if (filterParams != null && !filterParams.isEmpty()) {
                sceneFilterCache.put(scene, filterParams);
            }
        } else {
            filterParams = sceneFilterCache.get(scene);
        }
        return filterParams;
    }
}
