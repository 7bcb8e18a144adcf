/*
 * Sets SelectClarityDialog's cancel and save buttons and its three size rows (layout, icon and
 * text each) from views found under a given root, and nulls them again on unbind. The constructor
 * runs on the UI thread with the inflated dialog view. unbind works once per binding.
 */
package com.ss.android.eyeu.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;

/**
 * Binding for SelectClarityDialog's views; every field must be present in dialog_select_clarity.
 */
public class SelectClarityDialog_ViewBinding implements Unbinder {
  private SelectClarityDialog target;

  /**
   * Each lookup finds the view in source by id. A missing id, or a view of the wrong type, throws
   * IllegalStateException naming the quoted field.
   */
  @UiThread
  public SelectClarityDialog_ViewBinding(SelectClarityDialog target, View source) {
    this.target = target;

    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'mCancelButton'", TextView.class);
    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.save_button, "field 'mSaveButton'", TextView.class);
    // The row layouts are fetched without a cast, so any View type under these ids is accepted.
    target.mSmallLayout = Utils.findRequiredView(source, R.id.small_layout, "field 'mSmallLayout'");
    target.mSmallIcon = Utils.findRequiredViewAsType(source, R.id.small_icon, "field 'mSmallIcon'", ImageView.class);
    target.mSmallText = Utils.findRequiredViewAsType(source, R.id.small_text, "field 'mSmallText'", TextView.class);
    target.mMediumLayout = Utils.findRequiredView(source, R.id.medium_layout, "field 'mMediumLayout'");
    target.mMediumIcon = Utils.findRequiredViewAsType(source, R.id.medium_icon, "field 'mMediumIcon'", ImageView.class);
    target.mMediumText = Utils.findRequiredViewAsType(source, R.id.medium_text, "field 'mMediumText'", TextView.class);
    target.mLargeLayout = Utils.findRequiredView(source, R.id.large_layout, "field 'mLargeLayout'");
    target.mLargeIcon = Utils.findRequiredViewAsType(source, R.id.large_icon, "field 'mLargeIcon'", ImageView.class);
    target.mLargeText = Utils.findRequiredViewAsType(source, R.id.large_text, "field 'mLargeText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectClarityDialog target = this.target;
    // A second unbind fails loudly rather than quietly nulling an already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so the binding no longer holds the dialog once unbind
    // returns.
    this.target = null;

    target.mCancelButton = null;
    target.mSaveButton = null;
    target.mSmallLayout = null;
    target.mSmallIcon = null;
    target.mSmallText = null;
    target.mMediumLayout = null;
    target.mMediumIcon = null;
    target.mMediumText = null;
    target.mLargeLayout = null;
    target.mLargeIcon = null;
    target.mLargeText = null;
  }
}
