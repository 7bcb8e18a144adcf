/*
 * Binds the views of an EditScreen's layout to that screen's fields and later clears them again.
 * The constructor looks up each view by id inside the given source view and writes it straight
 * into the target's fields, so those fields must be reachable from this package. unbind is the
 * counterpart and can run only once; after it, the screen holds no view references.
 */
package com.ss.android.eyeu.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.medialib.illustrator.view.StickersFrameLayout;

public class EditScreen_ViewBinding implements Unbinder {
  /**
   * The screen being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private EditScreen target;

  @UiThread
  public EditScreen_ViewBinding(EditScreen target, View source) {
    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", EditViewPager.class);
    target.mEditLayout = Utils.findRequiredViewAsType(source, R.id.layout_edit, "field 'mEditLayout'", FrameLayout.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'mContentLayout'", FrameLayout.class);
    // Plain findRequiredView results are stored as View, so no class is checked; the AsType
    // lookups also check that the view has the given class.
    target.mEditLayer = Utils.findRequiredView(source, R.id.edit_layer, "field 'mEditLayer'");
    target.mEmojiLayout = Utils.findRequiredViewAsType(source, R.id.emoji_sticker, "field 'mEmojiLayout'", StickersFrameLayout.class);
    target.mTextImage = Utils.findRequiredViewAsType(source, R.id.iv_text, "field 'mTextImage'", ImageView.class);
    target.mPainterImage = Utils.findRequiredViewAsType(source, R.id.iv_painter, "field 'mPainterImage'", ImageView.class);
    target.mBackView = Utils.findRequiredView(source, R.id.iv_back, "field 'mBackView'");
    target.mDeleteView = Utils.findRequiredView(source, R.id.iv_delete, "field 'mDeleteView'");
    target.mShareView = Utils.findRequiredView(source, R.id.iv_share, "field 'mShareView'");
    target.mFilterView = Utils.findRequiredView(source, R.id.item_filter, "field 'mFilterView'");
    target.mStickerView = Utils.findRequiredView(source, R.id.item_sticker, "field 'mStickerView'");
    target.mTextView = Utils.findRequiredView(source, R.id.item_text, "field 'mTextView'");
    target.mMusicView = Utils.findRequiredView(source, R.id.item_music, "field 'mMusicView'");
    target.mPainterView = Utils.findRequiredView(source, R.id.item_graffiti, "field 'mPainterView'");
    target.mCropView = Utils.findRequiredView(source, R.id.item_crop, "field 'mCropView'");
    target.mTopLayout = Utils.findRequiredView(source, R.id.layout_top, "field 'mTopLayout'");
    target.mBottomLayout = Utils.findRequiredView(source, R.id.layout_bottom_bar, "field 'mBottomLayout'");
    target.mSaveView = Utils.findRequiredView(source, R.id.tv_save, "field 'mSaveView'");
    target.mEmojiImage = Utils.findRequiredViewAsType(source, R.id.iv_emoji, "field 'mEmojiImage'", ImageView.class);
    // The share popup is bound as the ViewStub itself, so binding does not inflate it.
    target.mSharePopupStub = Utils.findRequiredViewAsType(source, R.id.share_popup_stub, "field 'mSharePopupStub'", ViewStub.class);
    target.mArtFilterView = Utils.findRequiredView(source, R.id.item_art_filter, "field 'mArtFilterView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EditScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the check above catches any later call.
    this.target = null;

    // Nulling every field lets the views be collected even while the screen object lives on.
    target.mPager = null;
    target.mEditLayout = null;
    target.mContentLayout = null;
    target.mEditLayer = null;
    target.mEmojiLayout = null;
    target.mTextImage = null;
    target.mPainterImage = null;
    target.mBackView = null;
    target.mDeleteView = null;
    target.mShareView = null;
    target.mFilterView = null;
    target.mStickerView = null;
    target.mTextView = null;
    target.mMusicView = null;
    target.mPainterView = null;
    target.mCropView = null;
    target.mTopLayout = null;
    target.mBottomLayout = null;
    target.mSaveView = null;
    target.mEmojiImage = null;
    target.mSharePopupStub = null;
    target.mArtFilterView = null;
  }
}
