/*
 * Fills the four view fields of a StickerFragment from its inflated layout with ButterKnife, which
 * initViews and scrollToTop then rely on. unbind sets those fields and the held fragment back to
 * null.
 */
package com.ss.android.eyeu.edit.sticker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;

public class StickerFragment_ViewBinding implements Unbinder {
    private StickerFragment target;

    @UiThread
    public StickerFragment_ViewBinding(StickerFragment target, View source) {
        this.target = target;

        // Each lookup throws when its id is missing from the layout, and the message names the
        // field.
        target.mParentView = Utils.findRequiredView(source, R.id.parent, "field 'mParentView'");
        target.mBackView = Utils.findRequiredView(source, R.id.iv_back, "field 'mBackView'");
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleView'", TextView.class);
        target.mStickerRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_stickers, "field 'mStickerRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StickerFragment target = this.target;
        // Calling unbind twice throws, because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mParentView = null;
        target.mBackView = null;
        target.mTitleView = null;
        target.mStickerRecyclerView = null;
    }
}
