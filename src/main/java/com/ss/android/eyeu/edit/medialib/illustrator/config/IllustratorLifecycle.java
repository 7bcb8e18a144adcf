package com.ss.android.eyeu.edit.medialib.illustrator.config;

import android.app.Activity;

import com.ss.android.eyeu.edit.medialib.illustrator.util.ScreenUtils;

/**
 * Called from each activity's onResume, so the screen size the editor lays out with is the
 * resumed activity's.
 */
public class IllustratorLifecycle {

    public static void onActivityResumed(Activity activity) {
        // Any result is dropped; only the call itself matters here.
        ScreenUtils.getScreenSize(activity);
    }
}
