package com.ss.android.eyeu.image;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Image load listener whose callbacks do nothing and let the loader place the result (or the
 * error image) into the target; subclasses override the ones they need.
 */
public class ImageLoadListener<T> implements RequestListener<T> {

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target,
                                boolean isFirstResource) {
        // Returning false lets Glide go on and show the error image; true would mean the failure
        // was handled here.
        return false;
    }

    @Override
    public boolean onResourceReady(T resource, Object model, Target<T> target,
                                   DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide set the resource on the target.
        return false;
    }
}
