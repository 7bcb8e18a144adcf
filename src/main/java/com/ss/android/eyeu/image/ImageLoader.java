/*
 * Static entry points to Glide: one returns the shared Glide instance, the others return request
 * managers bound to a context or activity, so their requests follow that lifecycle.
 */
package com.ss.android.eyeu.image;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's image loader, Glide.
 */
public class ImageLoader {

    public static Glide getInstance(Context context) {
        return Glide.get(context);
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager withActivity(Activity activity) {
        return Glide.with(activity);
    }
}
