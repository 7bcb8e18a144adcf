/*
 * Connects six CollageActivity fields to views found by id under source in the constructor, and
 * sets those fields back to null in unbind. Each lookup throws when the id is missing or the view
 * has another type, and the quoted text names the field in that error. Unbinding works once: the
 * target reference is cleared first, so a second call throws IllegalStateException.
 */
package com.ss.android.eyeu.collage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.collage.view.CollageView;

/**
 * Binds CollageActivity fields to views in the given source view, and undoes it in unbind.
 */
public class CollageActivity_ViewBinding implements Unbinder {
    private CollageActivity target;

    @UiThread
    public CollageActivity_ViewBinding(CollageActivity target, View source) {
        this.target = target;

        target.mCollageView = Utils.findRequiredViewAsType(source, R.id.collageView, "field 'mCollageView'", CollageView.class);
        target.mTemplateRecyclerView = Utils.findRequiredViewAsType(source, R.id.templateRecyclerView, "field 'mTemplateRecyclerView'", RecyclerView.class);
        target.mCancelImageView = Utils.findRequiredViewAsType(source, R.id.cancel_action, "field 'mCancelImageView'", ImageView.class);
        target.mOkImageView = Utils.findRequiredViewAsType(source, R.id.ok_action, "field 'mOkImageView'", ImageView.class);
        target.mRatioChangeView = Utils.findRequiredViewAsType(source, R.id.ratioChangeView, "field 'mRatioChangeView'", ImageView.class);
        // The only field bound as a plain View, with no type check.
        target.mRatioChangeLayout = Utils.findRequiredView(source, R.id.ll_ratioChange, "field 'mRatioChangeLayout'");
    }

    @CallSuper
    @Override
    public void unbind() {
        CollageActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that any later unbind call is caught by the check above.
        this.target = null;

        target.mCollageView = null;
        target.mTemplateRecyclerView = null;
        target.mCancelImageView = null;
        target.mOkImageView = null;
        target.mRatioChangeView = null;
        target.mRatioChangeLayout = null;
    }
}
