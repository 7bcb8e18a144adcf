/*
 * Binds CropScreen to every view of its crop layout: container, gesture view, rotation wheel, and
 * the apply, close, rotate, reset and aspect controls. It also binds six aspect choices (free,
 * 1:1, 3:4, 4:3, 9:16 and 16:9), each as a row, a label and a CropSizeView. The constructor fills
 * every field on the UI thread. unbind nulls the same fields and works once; after that the screen
 * must not use them.
 */
package com.ss.android.eyeu.edit.crop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.crop.view.GestureCropImageView;
import com.ss.android.eyeu.edit.crop.view.HorizontalProgressWheelView;

/**
 * Binding for CropScreen's views; every field must be present in fragment_crop or binding throws
 * at creation.
 */
public class CropScreen_ViewBinding implements Unbinder {
  private CropScreen target;

  /**
   * Lookups run in field order. The first missing id or wrong type throws IllegalStateException,
   * and the fields after it are not assigned by this call.
   */
  @UiThread
  public CropScreen_ViewBinding(CropScreen target, View source) {
    this.target = target;

    target.mBottomLayout = Utils.findRequiredView(source, R.id.layout_bottom, "field 'mBottomLayout'");
    // The container is cast to ViewGroup, so the layout must put a ViewGroup under crop_layout.
    target.mCropLayout = Utils.findRequiredViewAsType(source, R.id.crop_layout, "field 'mCropLayout'", ViewGroup.class);
    // These typed lookups fail unless the layout declares these exact custom classes or subclasses
    // of them.
    target.mGestureCropImageView = Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'mGestureCropImageView'", GestureCropImageView.class);
    target.mWheelView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mWheelView'", HorizontalProgressWheelView.class);
    target.mApplyView = Utils.findRequiredView(source, R.id.iv_apply, "field 'mApplyView'");
    target.mCloseView = Utils.findRequiredView(source, R.id.iv_close, "field 'mCloseView'");
    target.mRotateView = Utils.findRequiredView(source, R.id.iv_rotate, "field 'mRotateView'");
    target.mResetView = Utils.findRequiredView(source, R.id.tv_reset, "field 'mResetView'");
    target.mAspectView = Utils.findRequiredView(source, R.id.iv_aspect, "field 'mAspectView'");
    target.mAspectLayout = Utils.findRequiredView(source, R.id.layout_aspect, "field 'mAspectLayout'");
    // Each aspect choice binds three views: the clickable row without a cast, its TextView label
    // and a CropSizeView. The same pattern repeats for the five fixed ratios below.
    target.mFreeView = Utils.findRequiredView(source, R.id.item_free, "field 'mFreeView'");
    target.mFreeTextView = Utils.findRequiredViewAsType(source, R.id.tv_free, "field 'mFreeTextView'", TextView.class);
    // CropSizeView resolves in this class's own package, not the view package the other custom
    // views come from.
    target.mFreeCropSizeView = Utils.findRequiredViewAsType(source, R.id.crop_free, "field 'mFreeCropSizeView'", CropSizeView.class);
    target.mOneOneView = Utils.findRequiredView(source, R.id.item_1_1, "field 'mOneOneView'");
    target.mOneOneTextView = Utils.findRequiredViewAsType(source, R.id.tv_1_1, "field 'mOneOneTextView'", TextView.class);
    target.mOneOneCropSizeView = Utils.findRequiredViewAsType(source, R.id.crop_1_1, "field 'mOneOneCropSizeView'", CropSizeView.class);
    target.mThreeFourView = Utils.findRequiredView(source, R.id.item_3_4, "field 'mThreeFourView'");
    target.mThreeFourTextView = Utils.findRequiredViewAsType(source, R.id.tv_3_4, "field 'mThreeFourTextView'", TextView.class);
    target.mThreeFourCropSizeView = Utils.findRequiredViewAsType(source, R.id.crop_3_4, "field 'mThreeFourCropSizeView'", CropSizeView.class);
    target.mFourThreeView = Utils.findRequiredView(source, R.id.item_4_3, "field 'mFourThreeView'");
    target.mFourThreeTextView = Utils.findRequiredViewAsType(source, R.id.tv_4_3, "field 'mFourThreeTextView'", TextView.class);
    target.mFourThreeCropSizeView = Utils.findRequiredViewAsType(source, R.id.crop_4_3, "field 'mFourThreeCropSizeView'", CropSizeView.class);
    target.mNineSixteenView = Utils.findRequiredView(source, R.id.item_9_16, "field 'mNineSixteenView'");
    target.mNineSixteenTextView = Utils.findRequiredViewAsType(source, R.id.tv_9_16, "field 'mNineSixteenTextView'", TextView.class);
    target.mNineSixteenCropSizeView = Utils.findRequiredViewAsType(source, R.id.crop_9_16, "field 'mNineSixteenCropSizeView'", CropSizeView.class);
    target.mSixteenNineView = Utils.findRequiredView(source, R.id.item_16_9, "field 'mSixteenNineView'");
    target.mSixteenNineTextView = Utils.findRequiredViewAsType(source, R.id.tv_16_9, "field 'mSixteenNineTextView'", TextView.class);
    target.mSixteenNineCropSizeView = Utils.findRequiredViewAsType(source, R.id.crop_16_9, "field 'mSixteenNineCropSizeView'", CropSizeView.class);
  }

  /**
   * Releases every view reference, so the screen stops holding the layout's views once it is torn
   * down.
   */
  @Override
  @CallSuper
  public void unbind() {
    CropScreen target = this.target;
    // Calling unbind twice throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The same fields are nulled in binding order. A field added to the constructor needs a
    // matching line here.
    target.mBottomLayout = null;
    target.mCropLayout = null;
    target.mGestureCropImageView = null;
    target.mWheelView = null;
    target.mApplyView = null;
    target.mCloseView = null;
    target.mRotateView = null;
    target.mResetView = null;
    target.mAspectView = null;
    target.mAspectLayout = null;
    target.mFreeView = null;
    target.mFreeTextView = null;
    target.mFreeCropSizeView = null;
    target.mOneOneView = null;
    target.mOneOneTextView = null;
    target.mOneOneCropSizeView = null;
    target.mThreeFourView = null;
    target.mThreeFourTextView = null;
    target.mThreeFourCropSizeView = null;
    target.mFourThreeView = null;
    target.mFourThreeTextView = null;
    target.mFourThreeCropSizeView = null;
    target.mNineSixteenView = null;
    target.mNineSixteenTextView = null;
    target.mNineSixteenCropSizeView = null;
    target.mSixteenNineView = null;
    target.mSixteenNineTextView = null;
    target.mSixteenNineCropSizeView = null;
  }
}
