/*
 * Connects a StickerHolder to its layout with ButterKnife: the constructor finds the sticker image
 * view inside the item view and stores it on the holder, and unbind clears that field and the held
 * holder.
 */
package com.ss.android.eyeu.edit.sticker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;

public class StickerAdapter$StickerHolder_ViewBinding implements Unbinder {
    private StickerAdapter.StickerHolder target;

    @UiThread
    public StickerAdapter$StickerHolder_ViewBinding(StickerAdapter.StickerHolder target, View source) {
        this.target = target;

        target.stickerImage = Utils.findRequiredViewAsType(source, R.id.image_sticker, "field 'stickerImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StickerAdapter.StickerHolder target = this.target;
        // A second call to unbind finds the target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stickerImage = null;
    }
}
