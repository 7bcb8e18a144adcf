/*
 * Turns memory callback values into readable log text: trim levels by their constant names and
 * memory figures in megabytes.
 */
package com.ss.android.eyeu.utils;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;

/**
 * Log text for memory callbacks.
 */
public class MemoryUtils {

    public static String describeTrimLevel(int level) {
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE: return "TRIM_MEMORY_COMPLETE";
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE: return "TRIM_MEMORY_MODERATE";
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND: return "TRIM_MEMORY_BACKGROUND";
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN: return "TRIM_MEMORY_UI_HIDDEN";
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL: return "TRIM_MEMORY_RUNNING_CRITICAL";
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW: return "TRIM_MEMORY_RUNNING_LOW";
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE: return "TRIM_MEMORY_RUNNING_MODERATE";
            // Levels without a case print as a number, so 42 gives "level 42".
            default: return "level " + level;
        }
    }

    public static String describeMemoryInfo(ActivityManager.MemoryInfo info) {
        // Shifting right by 20 divides by 1,048,576 and truncates to whole megabytes, so
        // 1,610,612,736 bytes prints as 1536M.
        return "availMem=" + (info.availMem >> 20) + "M, totalMem=" + (info.totalMem >> 20)
                + "M, threshold=" + (info.threshold >> 20) + "M, lowMemory=" + info.lowMemory;
    }
}
