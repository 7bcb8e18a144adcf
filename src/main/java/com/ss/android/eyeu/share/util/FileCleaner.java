package com.ss.android.eyeu.share.util;

import java.io.File;

/**
 * Removes a file, or a folder with everything in it.
 */
public class FileCleaner {

    public static void clean(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file. Children go first because only an empty directory
        // can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                clean(child);
            }
        }
        file.delete();
    }
}
