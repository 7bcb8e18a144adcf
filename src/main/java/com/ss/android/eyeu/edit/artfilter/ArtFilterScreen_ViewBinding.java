/*
 * Sets ArtFilterScreen's bottom bar, filter list, back and apply buttons and preview image from
 * views under a given root. unbind nulls them all. It clears the target reference first, so a
 * second call throws.
 */
package com.ss.android.eyeu.edit.artfilter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;

/**
 * Binding for ArtFilterScreen's views; every field must be present in fragment_art_filter.
 */
public class ArtFilterScreen_ViewBinding implements Unbinder {
  private ArtFilterScreen target;

  /**
   * Must run on the UI thread, after the layout has been inflated into source.
   */
  @UiThread
  public ArtFilterScreen_ViewBinding(ArtFilterScreen target, View source) {
    this.target = target;

    // Bar and buttons are fetched without a cast. The list and preview image are cast, and a type
    // mismatch throws IllegalStateException.
    target.mBottomLayout = Utils.findRequiredView(source, R.id.layout_bottom, "field 'mBottomLayout'");
    target.mFilterRv = Utils.findRequiredViewAsType(source, R.id.rv_filter, "field 'mFilterRv'", RecyclerView.class);
    target.mBackView = Utils.findRequiredView(source, R.id.iv_back, "field 'mBackView'");
    target.mApplyView = Utils.findRequiredView(source, R.id.iv_apply, "field 'mApplyView'");
    target.mArtFilterImageView = Utils.findRequiredViewAsType(source, R.id.iv_art_filter, "field 'mArtFilterImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtFilterScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBottomLayout = null;
    target.mFilterRv = null;
    target.mBackView = null;
    target.mApplyView = null;
    target.mArtFilterImageView = null;
  }
}
