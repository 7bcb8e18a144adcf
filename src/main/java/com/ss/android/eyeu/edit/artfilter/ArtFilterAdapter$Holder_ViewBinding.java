/*
 * Sets a filter item Holder's icon, name and selection mask from views under a root, and nulls
 * them on unbind, which may run once.
 */
package com.ss.android.eyeu.edit.artfilter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;

/**
 * Binding for an art filter item; every field must be present in item_art_filter.
 */
public class ArtFilterAdapter$Holder_ViewBinding implements Unbinder {
  private ArtFilterAdapter.Holder target;

  /**
   * A lookup throws IllegalStateException if its id is missing from source, or if the icon or name
   * is not of the requested type.
   */
  @UiThread
  public ArtFilterAdapter$Holder_ViewBinding(ArtFilterAdapter.Holder target, View source) {
    this.target = target;

    target.mIconView = Utils.findRequiredViewAsType(source, R.id.iv_art_filter, "field 'mIconView'", ImageView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameView'", TextView.class);
    // The mask is kept as a plain View, so any view type under iv_selected is accepted.
    target.mMaskView = Utils.findRequiredView(source, R.id.iv_selected, "field 'mMaskView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtFilterAdapter.Holder target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconView = null;
    target.mNameView = null;
    target.mMaskView = null;
  }
}
