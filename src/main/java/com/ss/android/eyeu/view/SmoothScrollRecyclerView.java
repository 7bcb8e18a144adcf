/*
 * RecyclerView that scrolls by a fixed distance over a chosen time. A decelerating Scroller tracks
 * the total travelled, and each animation frame scrolls by the part not yet applied.
 */
package com.ss.android.eyeu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * RecyclerView that can scroll by a distance over a given time.
 */
public class SmoothScrollRecyclerView extends RecyclerView {

    private final Scroller scroller;

    public SmoothScrollRecyclerView(Context context) {
        this(context, null);
    }

    public SmoothScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    /**
     * Scrolls by (dx, dy) over durationMs; when the list has moved, it reports the idle state at the
     * end as a fling would.
     */
    public void smoothScrollWithDuration(int dx, int dy, int durationMs) {
        scroller.forceFinished(true);
        // Starting from 0,0 makes getCurrX and getCurrY the distance covered so far.
        scroller.startScroll(0, 0, dx, dy, durationMs);
        startOffset = computeHorizontalScrollOffset() + computeVerticalScrollOffset();
        doneX = 0;
        doneY = 0;
        // Removing the callbacks first keeps a single frame chain running when calls overlap.
        removeCallbacks(step);
        postOnAnimation(step);
    }

    private int startOffset;
    private int doneX;
    private int doneY;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            // This applies only the new part. For dy 300 with currY 120, 210, then 300, the steps
            // are 120, 90, 90.
            scrollBy(scroller.getCurrX() - doneX, scroller.getCurrY() - doneY);
            doneX = scroller.getCurrX();
            doneY = scroller.getCurrY();
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else if (computeHorizontalScrollOffset() + computeVerticalScrollOffset() != startOffset) {
                onScrollStateChanged(SCROLL_STATE_IDLE);
            }
        }
    };
}
