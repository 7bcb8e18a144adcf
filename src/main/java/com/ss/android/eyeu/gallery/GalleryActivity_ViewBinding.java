/*
 * Connects GalleryActivity's annotated fields and click handlers to the views inside a source
 * view, through the ButterKnife Unbinder contract. The constructor looks up each view by id,
 * writes it into the activity's field, and attaches a debouncing click listener that calls the
 * matching activity method. It keeps the clickable views so that unbind can later detach their
 * listeners. unbind clears every field and listener and may run only once per binding.
 */
package com.ss.android.eyeu.gallery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.view.RecyclerViewFastScroller;

public class GalleryActivity_ViewBinding implements Unbinder {
    private GalleryActivity target;

    /**
     * The clickable views are held here so unbind can remove their listeners, because each
     * listener refers to the target.
     */
    private View backButtonView;
    private View nextButtonView;
    private View collageButtonView;
    private View selectButtonView;
    private View shareButtonView;
    private View deleteButtonView;

    @UiThread
    public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
        this.target = target;

        // The description strings name the field and method, so a missing id or wrong view type is
        // reported against them.
        target.mGalleryRecyclerView = Utils.findRequiredViewAsType(source, R.id.gallery_recycler_view, "field 'mGalleryRecyclerView'", RecyclerView.class);
        target.mFastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'mFastScroller'", RecyclerViewFastScroller.class);
        View back = Utils.findRequiredView(source, R.id.back, "field 'mBack' and method 'onBackBtnClick'");
        // The same view is used twice: cast to ImageView for the field, and kept as a plain View
        // for the listener.
        target.mBack = Utils.castView(back, R.id.back, "field 'mBack'", ImageView.class);
        backButtonView = back;
        // DebouncingOnClickListener drops repeat taps that arrive before the first one has been
        // handled, so onBackBtnClick runs once per burst.
        back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackBtnClick();
            }
        });
        View next = Utils.findRequiredView(source, R.id.next, "field 'mNextBtn' and method 'onNextBtnClick'");
        // This field, like the collage, select, share and delete fields, is typed as a plain View,
        // so no cast is needed.
        target.mNextBtn = next;
        nextButtonView = next;
        next.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextBtnClick();
            }
        });
        View collage = Utils.findRequiredView(source, R.id.collage_button, "field 'mCollageBtn' and method 'onCollageBtnClick'");
        target.mCollageBtn = collage;
        collageButtonView = collage;
        collage.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCollageBtnClick();
            }
        });

        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleText'", TextView.class);
        target.mSubTitleText = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'mSubTitleText'", TextView.class);
        target.mEditActions = Utils.findRequiredView(source, R.id.edit_actions, "field 'mEditActions'");
        View select = Utils.findRequiredView(source, R.id.select, "field 'mSelect' and method 'onSelectBtnClick'");
        target.mSelect = select;
        selectButtonView = select;
        select.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectBtnClick();
            }
        });
        View share = Utils.findRequiredView(source, R.id.share, "field 'mShareBtn' and method 'onShareBtnClick'");
        target.mShareBtn = share;
        shareButtonView = share;
        share.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareBtnClick();
            }
        });
        View delete = Utils.findRequiredView(source, R.id.delete, "field 'mDeleteBtn' and method 'onDeleteBtnClick'");
        target.mDeleteBtn = delete;
        deleteButtonView = delete;
        delete.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeleteBtnClick();
            }
        });

        // The stub is bound but not inflated, so the share popup is created only when the activity
        // inflates it.
        target.mSharePopupStub = Utils.findRequiredViewAsType(source, R.id.share_popup_stub, "field 'mSharePopupStub'", ViewStub.class);
        target.mNoPhotoText = Utils.findRequiredView(source, R.id.tv_no_photo, "field 'mNoPhotoText'");
    }

    @CallSuper
    @Override
    public void unbind() {
        // A local copy is taken and the field is cleared before the work, so a second unbind call
        // sees null and throws.
        GalleryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the activity from holding views after teardown.
        target.mGalleryRecyclerView = null;
        target.mFastScroller = null;
        target.mBack = null;
        target.mNextBtn = null;
        target.mCollageBtn = null;
        target.mTitleText = null;
        target.mSubTitleText = null;
        target.mEditActions = null;
        target.mSelect = null;
        target.mShareBtn = null;
        target.mDeleteBtn = null;
        target.mSharePopupStub = null;
        target.mNoPhotoText = null;

        // Removing the listeners breaks the view-to-activity reference that each anonymous
        // listener holds.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
        collageButtonView.setOnClickListener(null);
        collageButtonView = null;
        selectButtonView.setOnClickListener(null);
        selectButtonView = null;
        shareButtonView.setOnClickListener(null);
        shareButtonView = null;
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
    }
}
