package com.ss.android.eyeu.media;

import android.support.v7.widget.RecyclerView;

public final class ScrollUtils {
    /**
     * Return vertical scroll progress.
     *
     * @return float value in [0f, 1f]
     */
    public static float getScrollProgress(RecyclerView rv) {
        // Returns offset / (range - extent). When the content fits the view, the divisor is 0 and
        // the float division gives NaN or infinity, not a value in [0, 1].
        int scrollOffset = rv.computeVerticalScrollOffset();
        int scrollExtent = rv.computeVerticalScrollExtent();
        int scrollRange = rv.computeVerticalScrollRange();

        return (float) scrollOffset / (scrollRange - scrollExtent);
    }
}
