package com.ss.android.eyeu.media;

import android.content.Context;
import android.content.Intent;

import com.ss.android.eyeu.collage.CollageActivity;

public class CollageLauncher {
    /**
     * @param context        context
     * @param mediaPaths     media paths
     * @throws IllegalArgumentException if the context or the paths are missing
     */
    public static final void launchCollage(Context context, String[] mediaPaths) throws IllegalArgumentException {
        // Rejects a null context and a null or empty array before building the intent, so
        // CollageActivity always receives at least one path.
        if (context == null || mediaPaths == null || mediaPaths.length == 0) {
            throw new IllegalArgumentException("input data Illegal");
        } else {
            Intent intent = new Intent(context, CollageActivity.class);
            intent.putExtra("media_info", mediaPaths);
            context.startActivity(intent);
        }
    }
}
