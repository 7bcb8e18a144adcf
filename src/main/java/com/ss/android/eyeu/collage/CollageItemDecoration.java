/*
 * Spaces the template thumbnails in the horizontal collage list: 5dp on each side, widened to 20dp
 * before the first item and 10dp after the last.
 */
package com.ss.android.eyeu.collage;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bytedance.article.common.utility.UIUtils;

public class CollageItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;

    public CollageItemDecoration(Context context) {
        if (context != null) {
            spacing = (int) UIUtils.dip2Px(context, 5);
        } else {
            // Without a context, the spacing falls back to 10 raw pixels.
            spacing = 10;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = spacing;
        outRect.right = spacing;

        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = spacing * 4;
        }

        // A list with one item is both first and last, so that item gets four times the spacing on
        // the left and twice on the right.
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.right = spacing * 2;
        }
    }
}
