package com.ss.android.eyeu.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Helpers for loading into views of an activity that may already be gone.
 */
public class ActivityUtils {

    /**
     * False for null, and for an activity that is finishing or destroyed.
     */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Glide.with on a destroyed activity throws, so loads check this first.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Non-activity contexts, such as the application, count as valid.
        return true;
    }

    public static void loadVideoThumbnail(Context context, File file, ImageView view, boolean centerCrop) {
        // A size of 0 x 0 means no size limit; no listener is attached.
        loadVideoThumbnail(context, file, view, centerCrop, 0, 0, null);
    }

    /**
     * Loads the video's first frame into the view, cropped to fill it or fitted, no larger than
     * maxWidth x maxHeight when both are positive.
     */
    public static void loadVideoThumbnail(Context context, File file, ImageView view, boolean centerCrop,
                                          int maxWidth, int maxHeight, ImageLoadListener<Drawable> listener) {
        if (!isContextValid(context)) {
            return;
        }
        RequestOptions options = centerCrop ? RequestOptions.centerCropTransform() : new RequestOptions();
        // Without both bounds Glide sizes the image to the view.
        if (maxWidth > 0 && maxHeight > 0) {
            options = options.override(maxWidth, maxHeight);
        }
        Glide.with(context).load(file).apply(options).listener(listener).into(view);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // This returns the drawable's own bitmap, not a copy; recycling it breaks the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. The floor of 1 keeps createBitmap from
        // getting a size it rejects.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
