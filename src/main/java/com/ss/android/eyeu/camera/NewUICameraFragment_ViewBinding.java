/*
 * Wires a NewUICameraFragment to its inflated layout. The constructor looks up each view by id
 * inside source, stores it in a field of the fragment, hooks four views to fragment click methods,
 * and loads a watermark bitmap and two margins from resources. unbind reverses this: it clears
 * those view fields, detaches the four click listeners and drops the fragment reference. The
 * constructor must run on the UI thread after the layout exists. unbind may run only once per
 * instance, and a second call throws.
 */
package com.ss.android.eyeu.camera;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.view.DoubleSeekBar;

public class NewUICameraFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private NewUICameraFragment target;

  /**
   * Kept only so unbind can clear this view's click listener; the three view fields below serve
   * the same purpose for their views.
   */
  private View galleryView;

  private View maskView;

  private View beautyView;

  private View resetView;

  /**
   * Lookups fail fast. findRequiredView and findRequiredViewAsType throw an IllegalStateException
   * naming the field when an id is missing, or, for the typed form, when the view has another
   * class. A layout lacking any of these ids therefore cannot be bound.
   */
  @UiThread
  public NewUICameraFragment_ViewBinding(final NewUICameraFragment target, View source) {
    this.target = target;

    // Reused for each view that both fills a fragment field and gets a click handler, because that
    // view must also be kept in a field of this class.
    View view;
    // The quoted strings only describe the binding for exception messages; they play no part in
    // which view is found.
    target.mPreviewFrameLayout = Utils.findRequiredView(source, R.id.fl_preview, "field 'mPreviewFrameLayout'");
    target.mGlSurfaceView = Utils.findRequiredViewAsType(source, R.id.gl_surface, "field 'mGlSurfaceView'", GLSurfaceView.class);
    target.mShelterLayout = Utils.findRequiredView(source, R.id.fl_shelter, "field 'mShelterLayout'");
    target.mTopShelter = Utils.findRequiredViewAsType(source, R.id.iv_top_shelter, "field 'mTopShelter'", ImageView.class);
    target.mBottomShelter = Utils.findRequiredViewAsType(source, R.id.iv_bottom_shelter, "field 'mBottomShelter'", ImageView.class);
    target.mReverse = Utils.findRequiredViewAsType(source, R.id.iv_reverse, "field 'mReverse'", ImageView.class);
    target.mMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'mMore'", ImageView.class);
    target.mPopMore = Utils.findRequiredView(source, R.id.ll_pop_more, "field 'mPopMore'");
    target.mChangePreviewSizeRootView = Utils.findRequiredView(source, R.id.ll_change_preview_size, "field 'mChangePreviewSizeRootView'");
    target.mChangePreviewSize = Utils.findRequiredViewAsType(source, R.id.iv_change_preview_size, "field 'mChangePreviewSize'", ImageView.class);
    target.mFlashRootView = Utils.findRequiredView(source, R.id.ll_flash, "field 'mFlashRootView'");
    target.mSettingRootView = Utils.findRequiredView(source, R.id.ll_setting, "field 'mSettingRootView'");
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.fragment_camera_root, "field 'mRoot'", RelativeLayout.class);
    // These three lists must be AutoHorizontalCenterRecycleView, while the filter and
    // beauty-classify lists below only need to be a RecyclerView.
    target.mMaskRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_mask, "field 'mMaskRecyclerView'", AutoHorizontalCenterRecycleView.class);
    target.mStickerClassifyRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_classify, "field 'mStickerClassifyRecycleView'", AutoHorizontalCenterRecycleView.class);
    target.mFeatureRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_feature_selector, "field 'mFeatureRecycleView'", AutoHorizontalCenterRecycleView.class);
    target.mFilterRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_filter, "field 'mFilterRecycleView'", RecyclerView.class);
    target.mBeautyClassifyRecycleView = Utils.findRequiredViewAsType(source, R.id.rv_beauty_classify, "field 'mBeautyClassifyRecycleView'", RecyclerView.class);
    target.mIntensitySeekBar = Utils.findRequiredViewAsType(source, R.id.intensity_seek_bar, "field 'mIntensitySeekBar'", DoubleSeekBar.class);
    target.mTipsTextView = Utils.findRequiredViewAsType(source, R.id.tv_text_tips, "field 'mTipsTextView'", TextView.class);
    target.mBlurImage = Utils.findRequiredViewAsType(source, R.id.iv_blur, "field 'mBlurImage'", ImageView.class);
    target.mFaceTrackingView = Utils.findRequiredViewAsType(source, R.id.face_tracking_view, "field 'mFaceTrackingView'", FaceTrackingView.class);
    target.mFeatureIndicatorPoint = Utils.findRequiredViewAsType(source, R.id.iv_feature_indicator, "field 'mFeatureIndicatorPoint'", ImageView.class);
    target.mMaskClassifyIndicatorPoint = Utils.findRequiredViewAsType(source, R.id.iv_mask_classify_indicator, "field 'mMaskClassifyIndicatorPoint'", ImageView.class);
    target.mSceneLayout = Utils.findRequiredView(source, R.id.ll_scene, "field 'mSceneLayout'");
    target.mSceneImage = Utils.findRequiredViewAsType(source, R.id.iv_scene, "field 'mSceneImage'", ImageView.class);
    target.mSceneText = Utils.findRequiredViewAsType(source, R.id.tv_scene, "field 'mSceneText'", TextView.class);
    target.mFilterText = Utils.findRequiredViewAsType(source, R.id.tv_filter, "field 'mFilterText'", TextView.class);
    // The ViewStub itself is bound here; its layout is not inflated by this binding.
    target.mFrameRateTips = Utils.findRequiredViewAsType(source, R.id.frame_rate_tips, "field 'mFrameRateTips'", ViewStub.class);
    // The gallery field keeps the plain View type, so no cast happens here, unlike the mask,
    // beauty and reset views below.
    view = Utils.findRequiredView(source, R.id.gallery, "field 'mGalleryBtn' and method 'onGalleryBtnClick'");
    target.mGalleryBtn = view;
    galleryView = view;
    // DebouncingOnClickListener drops clicks after the first until its re-enable step has been
    // posted and run on the main thread, so a quick double tap reaches onGalleryBtnClick once. The
    // flag is shared by all such listeners, so near-simultaneous taps on two of these views
    // trigger only the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGalleryBtnClick();
      }
    });
    target.mGalleryImage = Utils.findRequiredViewAsType(source, R.id.gallery_image, "field 'mGalleryImage'", ImageView.class);
    target.mGalleryBorder = Utils.findRequiredViewAsType(source, R.id.gallery_border, "field 'mGalleryBorder'", ImageView.class);
    target.mGalleryNumberText = Utils.findRequiredViewAsType(source, R.id.gallery_red_dot, "field 'mGalleryNumberText'", TextView.class);
    target.shutterEffectMask = Utils.findRequiredView(source, R.id.shutter_effect_mask, "field 'shutterEffectMask'");
    target.mBigGalleryButton = Utils.findRequiredViewAsType(source, R.id.iv_big_gallery, "field 'mBigGalleryButton'", ImageView.class);
    target.maskBeautyContainer = Utils.findRequiredView(source, R.id.ll_mask_beauty, "field 'maskBeautyContainer'");
    view = Utils.findRequiredView(source, R.id.iv_mask, "field 'mMaskImageView' and method 'onMaskIconClick'");
    // castView throws if the found view is not an ImageView; the uncast view is the one kept for
    // unbind to detach its listener.
    target.mMaskImageView = Utils.castView(view, R.id.iv_mask, "field 'mMaskImageView'", ImageView.class);
    maskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMaskIconClick();
      }
    });
    target.mMaskRedPointImageView = Utils.findRequiredViewAsType(source, R.id.iv_mask_red_point, "field 'mMaskRedPointImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_beauty, "field 'mBeautyImageView' and method 'onBeautyIconClick'");
    target.mBeautyImageView = Utils.castView(view, R.id.iv_beauty, "field 'mBeautyImageView'", ImageView.class);
    beautyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBeautyIconClick();
      }
    });
    target.mMaskNewBeautyImageView = Utils.findRequiredViewAsType(source, R.id.iv_beauty_mask_new, "field 'mMaskNewBeautyImageView'", ImageView.class);
    target.mMaskSelectorPanel = Utils.findRequiredView(source, R.id.ll_mask_panel, "field 'mMaskSelectorPanel'");
    target.mBeautySelectorPanel = Utils.findRequiredView(source, R.id.ll_beauty_panel, "field 'mBeautySelectorPanel'");
    target.mRecordButton = Utils.findRequiredViewAsType(source, R.id.recordButton, "field 'mRecordButton'", RecordButton.class);
    target.mContrast = Utils.findRequiredViewAsType(source, R.id.iv_contrast, "field 'mContrast'", ImageView.class);
    target.mRecorderContainer = Utils.findRequiredView(source, R.id.ll_recorder_time, "field 'mRecorderContainer'");
    target.mRecorderIndicator = Utils.findRequiredViewAsType(source, R.id.iv_recorder_indicator, "field 'mRecorderIndicator'", ImageView.class);
    target.mRecorderTimeText = Utils.findRequiredViewAsType(source, R.id.tv_recorder_time, "field 'mRecorderTimeText'", TextView.class);
    target.mSceneFilterContainer = Utils.findRequiredView(source, R.id.scene_filter_container, "field 'mSceneFilterContainer'");
    target.mSceneFilterImage = Utils.findRequiredViewAsType(source, R.id.scene_filter_image, "field 'mSceneFilterImage'", ImageView.class);
    target.mSceneFilterText = Utils.findRequiredViewAsType(source, R.id.scene_filter_text, "field 'mSceneFilterText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_reset, "field 'mReset' and method 'onResetIconClick'");
    target.mReset = Utils.castView(view, R.id.iv_reset, "field 'mReset'", ImageView.class);
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onResetIconClick();
      }
    });
    target.mFilterSeekBar = Utils.findRequiredViewAsType(source, R.id.filter_seek_bar, "field 'mFilterSeekBar'", DoubleSeekBar.class);

    // Resources come from the source view's context, so the bitmap and sizes follow that context's
    // configuration.
    Resources res = source.getContext().getResources();
    // The watermark image is decoded into a Bitmap for the fragment, and the two margins that
    // follow are converted to whole pixels by getDimensionPixelSize.
    target.waterMark = BitmapFactory.decodeResource(res, R.drawable.water_mark);
    target.watermarkMarginRight = res.getDimensionPixelSize(R.dimen.watermark_margin_right);
    target.watermarkMarginBottom = res.getDimensionPixelSize(R.dimen.watermark_margin_bottom);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared before any other work, so a second
    // call is rejected by the null check before anything is touched.
    NewUICameraFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so fragment code must not use them once
    // unbind has run.
    target.mPreviewFrameLayout = null;
    target.mGlSurfaceView = null;
    target.mShelterLayout = null;
    target.mTopShelter = null;
    target.mBottomShelter = null;
    target.mReverse = null;
    target.mMore = null;
    target.mPopMore = null;
    target.mChangePreviewSizeRootView = null;
    target.mChangePreviewSize = null;
    target.mFlashRootView = null;
    target.mSettingRootView = null;
    target.mRoot = null;
    target.mMaskRecyclerView = null;
    target.mStickerClassifyRecycleView = null;
    target.mFeatureRecycleView = null;
    target.mFilterRecycleView = null;
    target.mBeautyClassifyRecycleView = null;
    target.mIntensitySeekBar = null;
    target.mTipsTextView = null;
    target.mBlurImage = null;
    target.mFaceTrackingView = null;
    target.mFeatureIndicatorPoint = null;
    target.mMaskClassifyIndicatorPoint = null;
    target.mSceneLayout = null;
    target.mSceneImage = null;
    target.mSceneText = null;
    target.mFilterText = null;
    target.mFrameRateTips = null;
    target.mGalleryBtn = null;
    target.mGalleryImage = null;
    target.mGalleryBorder = null;
    target.mGalleryNumberText = null;
    target.shutterEffectMask = null;
    target.mBigGalleryButton = null;
    target.maskBeautyContainer = null;
    target.mMaskImageView = null;
    target.mMaskRedPointImageView = null;
    target.mBeautyImageView = null;
    target.mMaskNewBeautyImageView = null;
    target.mMaskSelectorPanel = null;
    target.mBeautySelectorPanel = null;
    target.mRecordButton = null;
    target.mContrast = null;
    target.mRecorderContainer = null;
    target.mRecorderIndicator = null;
    target.mRecorderTimeText = null;
    target.mSceneFilterContainer = null;
    target.mSceneFilterImage = null;
    target.mSceneFilterText = null;
    target.mReset = null;
    target.mFilterSeekBar = null;

    // Each listener captured target, so removing them stops the views from holding a path back to
    // the fragment through their click handlers.
    galleryView.setOnClickListener(null);
    galleryView = null;
    maskView.setOnClickListener(null);
    maskView = null;
    beautyView.setOnClickListener(null);
    beautyView = null;
    resetView.setOnClickListener(null);
    resetView = null;
  }
}
