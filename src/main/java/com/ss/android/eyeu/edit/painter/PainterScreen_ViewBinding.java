/*
 * Binds PainterScreen's view fields to views found under a source view, and clears them again on
 * unbind. The constructor fills each field, checking the view's type where a class is given.
 * unbind nulls the same fields and marks the binding as spent.
 */
package com.ss.android.eyeu.edit.painter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.medialib.illustrator.view.PainterView;
import com.ss.android.eyeu.edit.text.view.ColorSelectLayout;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binding for PainterScreen's views; every field must be present in fragment_painter or binding
 * throws at creation.
 */
public class PainterScreen_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which makes a second unbind call throw.
   */
  private PainterScreen target;

  @UiThread
  public PainterScreen_ViewBinding(PainterScreen target, View source) {
    this.target = target;

    // Plain View fields take the found view as it is. The AsType calls below cast to the named
    // class and fail if the view is of another type.
    target.mUndoView = Utils.findRequiredView(source, R.id.iv_undo, "field 'mUndoView'");
    target.mRedoView = Utils.findRequiredView(source, R.id.iv_redo, "field 'mRedoView'");
    target.mBackView = Utils.findRequiredView(source, R.id.iv_back, "field 'mBackView'");
    target.mApplyView = Utils.findRequiredView(source, R.id.iv_apply, "field 'mApplyView'");
    target.mPainterText = Utils.findRequiredView(source, R.id.tv_painter, "field 'mPainterText'");
    target.mChangeLayout = Utils.findRequiredView(source, R.id.layout_change, "field 'mChangeLayout'");
    target.mBottomLayout = Utils.findRequiredView(source, R.id.layout_bottom, "field 'mBottomLayout'");
    target.mPainterView = Utils.findRequiredViewAsType(source, R.id.painter_view, "field 'mPainterView'", PainterView.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CircleImageView.class);
    target.mSizePickerView = Utils.findRequiredViewAsType(source, R.id.size_picker, "field 'mSizePickerView'", SizePickerView.class);
    target.mColorSelectLayout = Utils.findRequiredViewAsType(source, R.id.layout_color_select, "field 'mColorSelectLayout'", ColorSelectLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PainterScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so the binding cannot be used twice. Each field
    // below is then nulled, so the screen keeps no views once unbound.
    this.target = null;

    target.mUndoView = null;
    target.mRedoView = null;
    target.mBackView = null;
    target.mApplyView = null;
    target.mPainterText = null;
    target.mChangeLayout = null;
    target.mBottomLayout = null;
    target.mPainterView = null;
    target.mIndicator = null;
    target.mSizePickerView = null;
    target.mColorSelectLayout = null;
  }
}
