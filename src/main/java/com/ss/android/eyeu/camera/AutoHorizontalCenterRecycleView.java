/*
 * AutoHorizontalCenterRecycleView is a horizontal list that settles with one item's centre on a
 * given x position. Each time scrolling stops, snapToCenter either reports an item already within
 * 2 pixels of that position or smoothly scrolls the nearest item there. The scroll that follows
 * ends in idle again, and the second pass then reports the item through onItemCentered. setup must
 * be called first, because the snapping code uses the layout manager and the listener it stores.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ss.android.eyeu.view.SmoothScrollRecyclerView;

public class AutoHorizontalCenterRecycleView extends SmoothScrollRecyclerView {

    /**
     * Target x in the same screen coordinates as getGlobalVisibleRect, not in this view's local
     * coordinates.
     */
    private int centerX;
    private LinearLayoutManager layoutManager;
    private CenterListener listener;

    public interface CenterListener
    {
        void onItemCentered(int itemIndex);
        void onListScrolled(int dx, int dy);
    }

    public AutoHorizontalCenterRecycleView(Context context) {
        super(context);
    }

    public AutoHorizontalCenterRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHorizontalCenterRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(int centerX, LinearLayoutManager layoutManager, CenterListener l)
    {
        this.centerX = centerX;
        this.layoutManager = layoutManager;
        this.listener = l;
        setLayoutManager(layoutManager);
    }

    @Override
    public void onScrollStateChanged(int state)
    {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE)
        {
            snapToCenter();
        }
    }

    @Override
    public void onScrolled(int dx, int dy)
    {
        super.onScrolled(dx, dy);
        if (listener != null)
            listener.onListScrolled(dx, dy);
    }

    /**
     * Does nothing if the item at that index has no bound view holder, for example when it is far
     * off screen. Otherwise it scrolls by the item's centre minus centerX, so an item centred at
     * 700 with centerX 540 scrolls by 160.
     */
    public void centerItem(int index)
    {
        Rect rect = new Rect();
        RecyclerView.ViewHolder viewHolder = findViewHolderForLayoutPosition(index);
        if (viewHolder != null) {
            viewHolder.itemView.getGlobalVisibleRect(rect);
            int centralX = (rect.left + rect.right) / 2;

            smoothScrollBy(centralX - centerX, 0);
        }
    }

    public void snapToCenter()
    {
        if (!trySnapToItem())
        {
            scrollToNearestCenter();
        }
    }

    /**
     * Finds the visible item whose centre is nearest centerX, keeping the signed offset. It
     * returns true and reports the item only when that offset is at most 2 pixels. When no holder
     * is found, minDistance stays 10000 and the method returns false.
     */
    private boolean trySnapToItem()
    {
        int minIndex = -1;
        int minDistance = 10000;

        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int i = first; i < last + 1; ++i)
        {
            RecyclerView.ViewHolder viewHolder = findViewHolderForLayoutPosition(i);
            if (viewHolder != null) {
                Rect rect = new Rect();
                viewHolder.itemView.getGlobalVisibleRect(rect);
                int centralX = (rect.left + rect.right) / 2;

                // The first item with the smallest distance wins ties, because the test uses a
                // strict less-than.
                if (Math.abs(centralX - centerX) < Math.abs(minDistance))
                {
                    minDistance = centralX - centerX;
                    minIndex = i;
                }
            }
        }

        if (Math.abs(minDistance) <= 2)
        {
            listener.onItemCentered(minIndex);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Repeats the nearest-item search but stores centerX minus the centre, so the negated value
     * scrolls the item onto the target over 200 ms. For example, with centerX 540 and the nearest
     * centre at 600, minDistance is -60 and the list scrolls by 60. If no holder is found, the
     * value stays 10000 and the list scrolls by -10000.
     */
    private void scrollToNearestCenter()
    {
        int minDistance = 10000;

        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int i = first; i < last + 1; ++i)
        {
            RecyclerView.ViewHolder viewHolder = findViewHolderForLayoutPosition(i);
            if (viewHolder != null) {
                Rect rect = new Rect();
                viewHolder.itemView.getGlobalVisibleRect(rect);
                int centralX = (rect.left + rect.right) / 2;

                if (Math.abs(centralX - centerX) < Math.abs(minDistance))
                {
                    minDistance = centerX - centralX;
                }
            }
        }

        smoothScrollWithDuration(-minDistance, 0, 200);
    }
}
