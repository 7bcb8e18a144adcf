// Stand-in for PhotoView 2 (com.github.chrisbanes:PhotoView), which no registry used here serves:
// only the members the editor calls.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * A tap on the photo, with its position as fractions (0..1) of the shown drawable's width and
 * height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
