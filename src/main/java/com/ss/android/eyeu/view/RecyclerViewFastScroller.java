/*
 * Fast scroller laid out in code: a bubble, then a handle, side by side in a default horizontal
 * LinearLayout. Scrolling the list moves the handle, unless a drag holds it selected. Dragging
 * maps the touch height to an adapter position, scrolls there, and fills the bubble from the
 * adapter. setRecyclerView must come before any touch is handled.
 */
package com.ss.android.eyeu.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A handle beside a RecyclerView that follows its scroll position and can be dragged to scroll it,
 * with a bubble showing the adapter's text (FastScrollerCallback) for the position being dragged to.
 */
public class RecyclerViewFastScroller extends LinearLayout {
    private final TextView bubble;
    private final View handle;
    /**
     * One instance is reused and passed to the adapter for every position, so no object is created
     * per move.
     */
    private final BubbleText bubbleText = new BubbleText();
    private RecyclerView recyclerView;

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        bubble = new TextView(context);
        bubble.setBackgroundColor(0xCC333333);
        bubble.setTextColor(Color.WHITE);
        bubble.setGravity(Gravity.CENTER);
        // Padding and sizes are given in dp and multiplied by the screen density.
        bubble.setPadding((int) (8 * dp), (int) (4 * dp), (int) (8 * dp), (int) (4 * dp));
        bubble.setVisibility(INVISIBLE);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        handle = new View(context);
        handle.setBackgroundColor(0xFF9E9E9E);
        addView(handle, new LayoutParams((int) (6 * dp), (int) (40 * dp)));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // A selected handle means the user is dragging it, so list scrolls don't move it
                // away from the finger.
                if (!handle.isSelected()) {
                    int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
                    // Offset over scrollable range: with range 5000, extent 1000 and offset 2000,
                    // 2000/4000 gives 0.5. A list that fits on screen gives 0.
                    moveTo(range <= 0 ? 0 : (float) view.computeVerticalScrollOffset() / range);
                }
            }
        });
    }

    private void moveTo(float fraction) {
        // The clamped fraction scales over the travel height. With height 800 and handle 100, 0.5
        // puts the top at 350. The bubble shares that y.
        float y = Math.max(0, Math.min(1, fraction)) * (getHeight() - handle.getHeight());
        handle.setY(y);
        bubble.setY(y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        // Without a FastScrollerCallback adapter, the view takes no touches at all.
        if (!(adapter instanceof FastScrollerCallback)) {
            return false;
        }
        FastScrollerCallback callback = (FastScrollerCallback) adapter;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < handle.getX()) {
                    // A touch left of the handle, such as on the bubble, is refused. Returning
                    // false on down means the rest of that gesture is not delivered here.
                    return false;
                }
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
                callback.onHandleStateChanged(FastScrollerCallback.HandleState.DOWN);
                // fall through: the handle jumps to the touch
            case MotionEvent.ACTION_MOVE:
                float fraction = event.getY() / getHeight();
                moveTo(fraction);
                int count = adapter.getItemCount();
                if (count > 0) {
                    // With 30 items and a touch at 400 of 800, the fraction 0.5 gives 15. The
                    // clamp keeps a touch at the bottom edge on 29.
                    int pos = Math.max(0, Math.min(count - 1, (int) (fraction * count)));
                    recyclerView.scrollToPosition(pos);
                    BubbleText text = callback.getTextToShowInBubble(bubbleText, pos);
                    bubble.setText(text.day + " " + text.month + " " + text.year);
                }
                callback.onHandleStateChanged(FastScrollerCallback.HandleState.DRAG);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                callback.onHandleStateChanged(FastScrollerCallback.HandleState.UP);
                return true;
            default:
                return false;
        }
    }
}
