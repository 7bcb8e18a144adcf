/*
 * Attaches EditGifActivity's view fields to the views of its layout by id, and connects the back,
 * save and share views to the activity's click methods; unbind undoes both. Every lookup is a
 * required one, so a missing view or a wrong type fails with an error naming the field given in
 * the description string. Save and share both call onSaveOrShareClick with the clicked view, which
 * tells them apart by id.
 */
package com.ss.android.eyeu.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.AutoHorizontalCenterRecycleView;

public class EditGifActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private EditGifActivity target;

  /**
   * The clicked views are kept so unbind can remove the listeners set on them.
   */
  private View backView;

  private View saveView;

  private View shareView;

  @UiThread
  public EditGifActivity_ViewBinding(final EditGifActivity target, View source) {
    this.target = target;

    View view;
    target.mGifImageView = Utils.findRequiredViewAsType(source, R.id.gif_simpleDraweeView, "field 'mGifImageView'", ImageView.class);
    target.mWaterMark = Utils.findRequiredViewAsType(source, R.id.iv_water_mark, "field 'mWaterMark'", ImageView.class);
    target.mPainterWriterCaptureLayer = Utils.findRequiredViewAsType(source, R.id.fl_painter_writer_capture_layer, "field 'mPainterWriterCaptureLayer'", FrameLayout.class);
    // One lookup serves both the field and the click listener, so its description names both.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mBack' and method 'onBackClicked'");
    target.mBack = Utils.castView(view, R.id.iv_back, "field 'mBack'", ImageView.class);
    backView = view;
    // ButterKnife's debouncing listener calls doClick, which forwards to the activity's method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_save, "field 'mSave' and method 'onSaveOrShareClick'");
    target.mSave = Utils.castView(view, R.id.iv_save, "field 'mSave'", ImageView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view so the activity can tell save from share by its id.
        target.onSaveOrShareClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'mShare' and method 'onSaveOrShareClick'");
    target.mShare = Utils.castView(view, R.id.iv_share, "field 'mShare'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveOrShareClick(v);
      }
    });
    target.mBottomActionBar = Utils.findRequiredViewAsType(source, R.id.bottomActionBar, "field 'mBottomActionBar'", RelativeLayout.class);
    target.mSpeedChooser = Utils.findRequiredViewAsType(source, R.id.rv_speed_chooser, "field 'mSpeedChooser'", AutoHorizontalCenterRecycleView.class);
    target.mSpeedChooserLayout = Utils.findRequiredViewAsType(source, R.id.rl_speed_chooser, "field 'mSpeedChooserLayout'", RelativeLayout.class);
    // Taken as a plain View, since the activity only sets its click listener and visibility.
    target.mShelter = Utils.findRequiredView(source, R.id.shelter, "field 'mShelter'");
    target.mTextAdd = Utils.findRequiredViewAsType(source, R.id.tv_text_add, "field 'mTextAdd'", EditText.class);
    target.mSharePopupStub = Utils.findRequiredViewAsType(source, R.id.share_popup_stub, "field 'mSharePopupStub'", ViewStub.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditGifActivity target = this.target;
    // Clearing target first makes any later unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.mGifImageView = null;
    target.mWaterMark = null;
    target.mPainterWriterCaptureLayer = null;
    target.mBack = null;
    target.mSave = null;
    target.mShare = null;
    target.mBottomActionBar = null;
    target.mSpeedChooser = null;
    target.mSpeedChooserLayout = null;
    target.mShelter = null;
    target.mTextAdd = null;
    target.mSharePopupStub = null;

    // Listeners are removed so the views no longer call into the activity.
    backView.setOnClickListener(null);
    backView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
