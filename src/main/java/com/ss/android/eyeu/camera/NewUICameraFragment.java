/*
 * Runs the camera screen. It builds the media-mode, sticker, filter and beauty pickers, keeps the
 * chosen effects in one EffectBundle that it hands to a CameraRenderer, and turns shutter or
 * record input into photos, videos and GIFs that are added to the gallery. Most renderer
 * notifications are queued on the GL surface's thread, and renderer callbacks that touch views are
 * posted back to the UI thread. Sticker groups are built on a background task under stickerLock
 * and swapped into the fields on the main handler. onViewCreated must create the adapters before
 * it applies the preview mode; onResume and onPause pair up the receiver, sensors and camera, and
 * preferences are written back on every pause.
 */
package com.ss.android.eyeu.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindBitmap;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.UIUtils;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.camera.effect.EffectBundle;
import com.ss.android.eyeu.camera.effect.FilterParam;
import com.ss.android.eyeu.camera.effect.ReshapeMode;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.camera.utils.Accelerometer;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.common.CommonConstants;
import com.ss.android.eyeu.common.database.DatabaseManager;
import com.ss.android.eyeu.common.database.table.CloudFileDao;
import com.ss.android.eyeu.common.database.table.StickerHistoryDao;
import com.ss.android.eyeu.common.download.DownloadManager;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.StickerUpdateListener;
import com.ss.android.eyeu.common.util.ViewAnimHelper;
import com.ss.android.eyeu.edit.EditGifActivity;
import com.ss.android.eyeu.edit.TextOptionAdapter;
import com.ss.android.eyeu.edit.medialib.illustrator.ratio.AspectRatioUtils;
import com.ss.android.eyeu.gallery.GalleryActivity;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.image.ImageLoadListener;
import com.ss.android.eyeu.image.ImageLoader;
import com.ss.android.eyeu.media.DialogUtils;
import com.ss.android.eyeu.media.PermissionUtils;
import com.ss.android.eyeu.media.ScreenInfo;
import com.ss.android.eyeu.model.CloudFile;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.widget.ScorePopupWindow;
import com.ss.android.eyeu.setting.SimpleSettingsActivity;
import com.ss.android.eyeu.stats.AppLogHelper;
import com.ss.android.eyeu.analytics.EventLogger;
import com.ss.android.eyeu.upload.api.NetworkError;
import com.ss.android.eyeu.view.DoubleSeekBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the AppSettings sticker listener in onViewCreated and clears that in
 * onDestroy; between those calls onUpdateCloudFileEvent restarts the sticker load.
 */
public class NewUICameraFragment extends BaseFragment implements StickerUpdateListener {

  @BindView(R.id.iv_contrast) ImageView mContrast;
  @BindView(R.id.iv_reset) ImageView mReset;
  @BindView(R.id.iv_mask) ImageView mMaskImageView;
  @BindView(R.id.iv_mask_classify_indicator) ImageView mMaskClassifyIndicatorPoint;
  @BindView(R.id.rv_mask) AutoHorizontalCenterRecycleView mMaskRecyclerView;
  @BindView(R.id.ll_mask_beauty) View maskBeautyContainer;
  @BindView(R.id.iv_mask_red_point) ImageView mMaskRedPointImageView;

  @BindView(R.id.ll_mask_panel) View mMaskSelectorPanel;
  @BindView(R.id.iv_beauty_mask_new) ImageView mMaskNewBeautyImageView;

  @BindView(R.id.rv_classify) AutoHorizontalCenterRecycleView mStickerClassifyRecycleView;
  @BindView(R.id.ll_beauty_panel) View mBeautySelectorPanel;
  @BindView(R.id.intensity_seek_bar) DoubleSeekBar mIntensitySeekBar;
  @BindView(R.id.filter_seek_bar) DoubleSeekBar mFilterSeekBar;
  @BindView(R.id.rv_beauty_classify) RecyclerView mBeautyClassifyRecycleView;
  @BindView(R.id.iv_beauty) ImageView mBeautyImageView;
  
  @BindView(R.id.rv_filter) RecyclerView mFilterRecycleView;
  @BindView(R.id.tv_filter) TextView mFilterText;
  @BindView(R.id.tv_text_tips) TextView mTipsTextView;
  @BindView(R.id.face_tracking_view) FaceTrackingView mFaceTrackingView;

  @BindView(R.id.scene_filter_container) View mSceneFilterContainer;
  @BindView(R.id.scene_filter_image) ImageView mSceneFilterImage;
  @BindView(R.id.scene_filter_text) TextView mSceneFilterText;

  @BindView(R.id.ll_recorder_time) View mRecorderContainer;
  @BindView(R.id.iv_recorder_indicator) ImageView mRecorderIndicator;
  @BindView(R.id.tv_recorder_time) TextView mRecorderTimeText;
  @BindView(R.id.gallery_border) ImageView mGalleryBorder;
  @BindView(R.id.gallery_image) ImageView mGalleryImage;
  @BindView(R.id.gallery_red_dot) TextView mGalleryNumberText;
  @BindView(R.id.gallery) View mGalleryBtn;
  @BindView(R.id.iv_big_gallery) ImageView mBigGalleryButton;
  @BindView(R.id.iv_change_preview_size) ImageView mChangePreviewSize;
  @BindView(R.id.ll_flash) View mFlashRootView;
  @BindView(R.id.ll_setting) View mSettingRootView;
  @BindView(R.id.ll_scene) View mSceneLayout;
  @BindView(R.id.iv_scene) ImageView mSceneImage;
  @BindView(R.id.tv_scene) TextView mSceneText;

  @BindView(R.id.ll_change_preview_size) View mChangePreviewSizeRootView;
  @BindView(R.id.ll_pop_more) View mPopMore;
  @BindView(R.id.iv_more) ImageView mMore;
  @BindView(R.id.iv_reverse) ImageView mReverse;

  /**
   * Source bitmap for the photo watermark. capturePhoto scales it once into watermarkScaled by the
   * ratio of frame width to screen width, and scales the two margin dimensions below by the same
   * ratio to place it near the bottom-right corner.
   */
  @BindBitmap(R.drawable.water_mark) Bitmap waterMark;
  @BindDimen(R.dimen.watermark_margin_right) int watermarkMarginRight;
  @BindDimen(R.dimen.watermark_margin_bottom) int watermarkMarginBottom;

  @BindView(R.id.rv_feature_selector) AutoHorizontalCenterRecycleView mFeatureRecycleView;
  @BindView(R.id.iv_feature_indicator) ImageView mFeatureIndicatorPoint;
  @BindView(R.id.iv_bottom_shelter) ImageView mBottomShelter;
  @BindView(R.id.iv_top_shelter) ImageView mTopShelter;
  @BindView(R.id.recordButton) RecordButton mRecordButton;

  @BindView(R.id.gl_surface) GLSurfaceView mGlSurfaceView;
  @BindView(R.id.fl_shelter) View mShelterLayout;
  @BindView(R.id.frame_rate_tips) ViewStub mFrameRateTips;
  @BindView(R.id.fragment_camera_root) RelativeLayout mRoot;
  @BindView(R.id.fl_preview) View mPreviewFrameLayout;
  @BindView(R.id.iv_blur) ImageView mBlurImage;
  @BindView(R.id.shutter_effect_mask) View shutterEffectMask;

  private static final String TAG = NewUICameraFragment.class.getSimpleName();
  /**
   * Used only when the database has no cloud sticker files: loadStickerGroups then puts one
   * Sticker per name, in this order, into the "hot" group.
   */
  private static final String[] DEFAULT_STICKER_NAMES =
      {"chipmunk", "xiangsushuiguo", "xiha", "tuzierduoxin", "zuanshihudiejie"};
  /**
   * Width of one sticker cell in dp. centerOffset and centerMaskItem use half of it to line a
   * cell's middle up with the screen's middle.
   */
  private final int maskItemWidthDp = 72;
  /**
   * Runs on workerThread, which onViewCreated starts and onDestroy quits. persistSticker posts the
   * status writes for cloud stickers here, so they run off the UI thread.
   */
  private Handler workerHandler;
  private Handler mainHandler;
  private HandlerThread workerThread;
  private CameraRenderer camera;
  private AppSettings appPrefs;
  private EffectBundle effectConfig;
  private OrientationEventListener orientationListener;
  private DownloadManager downloadManager;
  private int screenWidth;
  private int screenHeight;
  /**
   * Half the screen width in px. Each centring recycler pads its first item's left and its last
   * item's right by this much, so the end items can be scrolled to the middle.
   */
  private int halfScreenWidth;
  /**
   * Start offset that centres a mask cell: half the screen minus half a cell. With a 1080 px
   * screen and 216 px cells it is 540 - 108 = 432.
   */
  private int centerOffset;
  /**
   * Last sticker name sent in a camera_preview event. The mask centre listener logs only when the
   * current sticker's name differs from it.
   */
  private String lastStickerName;
  /**
   * Gender from the latest face result (0 and 1, as in getSceneLabel). It is passed to selectMask
   * and saved to AppSettings in onDestroy.
   */
  private int lastPersonType = 0;
  /**
   * Name of the filter last applied by applyFilter; savePreferences stores it as the user's liked
   * filter.
   */
  private String lastFilterName;

  /**
   * Set until the sticker panel has been opened once with the history category first; that first
   * opening centres category 1 instead of re-snapping.
   */
  private boolean isFirstStickerScroll = true;
  /**
   * Read and written only inside stickerLock. A second loadStickerGroups call made while one is
   * running returns at once.
   */
  private boolean isLoadingStickers = false;
  /**
   * True from startVideoRecording or startGifRecording until recording stops. While it is set,
   * updateChromeForMode keeps the record button visible and onBackPressed stops the recording
   * instead of closing the screen.
   */
  private boolean isRecording = false;
  private boolean isWifi;
  private boolean maskPanelOpen = false;
  private boolean beautyPanelOpen = false;
  /**
   * canPraise becomes true after a saved photo or video. hasPraised limits the rating popup to
   * once per fragment instance.
   */
  private boolean canPraise = false;
  private boolean hasPraised = false;
  private boolean isFrontCamera = true;
  /**
   * Busy flag for capturePhoto. It is cleared once the gallery has the file, when a frame comes
   * back empty, in onPause, and when animatePreviewModeChange takes over the frame capture.
   */
  private boolean isTakingPhoto;
  /**
   * Makes reportWarmStart log at most once per fragment instance.
   */
  private boolean warmStartReported;
  /**
   * Screen-flash toggle. It is loaded from and saved to AppSettings, dims the flash button to 0.5
   * alpha when off, and only lights the screen for front-camera shots.
   */
  private boolean flashOn;

  /**
   * Centred tab of the media selector, the same index as mediaMode. It starts at 1, the photo tab,
   * to match mediaMode's initial value.
   */
  private int featurePosition = 1;
  private int stickerClassifyPosition;
  private int maskPosition;
  private int beautyPosition;
  private int filterPosition;
  /**
   * Aspect mode: 0, 1 or 2 as cycled by the size button, or 3 after a capture whose width is
   * exactly half its height. updateChromeForMode and updateRecordButtonTheme treat 3 like 0.
   */
  private int previewMode = 0;
  /**
   * 0 video, 1 photo, 2 GIF, as set by switchMediaTab. GIF forces the square layout (mode 2)
   * without changing previewMode.
   */
  private int mediaMode = 1;
  /**
   * Size of the video being recorded after cropping to the preview mode. VideoSaveTask reports it
   * and checks it for the 1:2 case.
   */
  private int videoWidth;
  private int videoHeight;
  /**
   * Top-left corner of the last watermark drawn, in frame pixels.
   */
  private int watermarkX;
  private int watermarkY;
  /**
   * Last snapped device orientation from the orientation listener: 0, 90, 180 or 270.
   */
  private int orientationDegrees;
  /**
   * Filter strength in -1..1, the filter bar's -100..100 progress divided by 100. The beauty
   * values below come from the intensity bar in the same way.
   */
  private float filterIntensity = 0.5f;
  private float smoothIntensity = 0.5f;
  private float toneIntensity = 0.5f;
  private float faceSlimIntensity = 0.5f;
  private float eyeBigIntensity = 0.5f;
  /**
   * Eye corner runs -1..1 like its bar; the other beauty values in this group run 0..1 except nose
   * length.
   */
  private float eyeCornerIntensity = 0.0f;
  /**
   * Kept with the opposite sign of its bar: a progress of 40 is stored as -0.4 and shown again as
   * -(-0.4) * 100 = 40.
   */
  private float noseLongIntensity = 0.0f;
  private float noseNarrowIntensity = 0.0f;
  private float spareIntensity = 0.0f;
  private String countryCode;
  private Accelerometer accelerometer = null;
  private ScorePopupWindow praisePopup;
  /**
   * currentScene is the renderer's latest scene. lastScene is the one whose filters and hint were
   * last applied, so repeated detections of the same scene change nothing.
   */
  private Scene currentScene = Scene.NONE;
  private Scene lastScene = Scene.NONE;
  /**
   * Watermark scaled for the first photo's frame width and reused for later photos.
   */
  private Bitmap watermarkScaled;
  /**
   * Scene whose icon the beauty button shows. hideSceneRunnable compares icons against it to
   * decide whether to run the fly-in animation.
   */
  private Scene beautyScene = Scene.NONE;
  /**
   * Uptime set by the host before the view is created. It is passed to the renderer and measured
   * against in reportWarmStart.
   */
  private long launchTime;
  /**
   * Activity window, fetched on the first shutter so startShutterEffect can raise and restore
   * screen brightness.
   */
  private Window window = null;
  long stickerStartTime = -1L;
  long beautyStartTime = -1L;

  /**
   * Registered in onResume and unregistered in onPause. On a connectivity change with the sticker
   * panel open, it re-snaps the mask list and rebinds every cell.
   */
  private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (maskAdapter != null && mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
        resetMaskScroll();
        maskAdapter.notifyDataSetChanged();
      }
    }
  };

  /**
   * Updates the mm:ss label from the record button and reposts itself every second until the
   * button's maximum is reached. For 75500 ms: 75500 / 60000 = 1 minute and 75500 % 60000 / 1000 =
   * 15 seconds, shown as 01:15.
   */
  private Runnable recordTimerRunnable = new Runnable() {
    @Override
    public void run() {
      int recordedMilliSeconds = mRecordButton.getRecordedMilliSeconds();
      int minutes = recordedMilliSeconds / 60000;
      int seconds = recordedMilliSeconds % 60000 / 1000;
      mRecorderTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d",
          Integer.valueOf(minutes), Integer.valueOf(seconds)));
      if (recordedMilliSeconds < mRecordButton.getMaxRecordMilliSecond()) {
        mainHandler.postDelayed(this, 1000L);
      }
    }
  };

  private void clearPendingState() {
  }

  public void setLaunchTime(long uptime) {
    launchTime = uptime;
  }

  /**
   * Opens the sticker panel. The first click is saved in AppSettings and hides the red dot;
   * onResume shows the dot again while that flag is unset.
   */
  @OnClick(R.id.iv_mask) void onMaskIconClick() {
    showMaskPanel();
    if (!appPrefs.hasClickedMask()) {
      appPrefs.setHasClickedMask(true);
      mMaskRedPointImageView.setVisibility(View.GONE);
    }
    EventLogger.logEvent("camera_click_sticker_button");
  }

  /**
   * Closes the settings popup before opening the beauty panel. The first click clears the "new"
   * badge that onResume shows after the first use.
   */
  @OnClick(R.id.iv_beauty) void onBeautyIconClick() {
    hideMorePopup();
    showBeautyPanel();
    if (!appPrefs.hasClickedBeauty()) {
      appPrefs.setHasClickedBeauty(true);
      mMaskNewBeautyImageView.setVisibility(View.GONE);
    }
    EventLogger.logEvent("camera_click_beauty_button");
  }

  /**
   * Restores the default of whichever beauty tab is selected and moves the matching bar. Tab 0
   * resets filter strength; tabs 1 to 4 return to 0.5 and tabs 5 to 7 return to 0, in the same tab
   * order as the intensity bar listener.
   */
  @OnClick(R.id.iv_reset) void onResetIconClick() {
    if (beautyPosition == 0) {
      filterIntensity = 0.5f;
      int value = (int) (filterIntensity * 100);
      mFilterSeekBar.setProgress(value).invalidate();
    } else {
      int value = 0;
      if (beautyPosition == 1) {
        smoothIntensity = 0.5f;
        value = (int) (smoothIntensity * 100);
      } else if (beautyPosition == 2) {
        toneIntensity = 0.5f;
        value = (int) (toneIntensity * 100);
      } else if (beautyPosition == 3) {
        faceSlimIntensity = 0.5f;
        value = (int) (faceSlimIntensity * 100);
      } else if (beautyPosition == 4) {
        eyeBigIntensity = 0.5f;
        value = (int) (eyeBigIntensity * 100);
      } else if (beautyPosition == 5) {
        eyeCornerIntensity = 0.0f;
        value = (int) (eyeCornerIntensity * 100);
      } else if (beautyPosition == 6) {
        noseNarrowIntensity = 0.0f;
        value = (int) (noseNarrowIntensity * 100);
      } else if (beautyPosition == 7) {
        noseLongIntensity = 0.0f;
        value = (int) (-noseLongIntensity * 100);
      }

      mIntensitySeekBar.setProgress(value).invalidate();
    }

    UIUtils.displayToast(getContext(), R.string.has_reset_default);
    EventLogger.logEvent("camera_click_reset");
  }

  /**
   * Closes the popup and the beauty panel and logs the unread count before opening the gallery.
   */
  @OnClick(2131558693) void onGalleryBtnClick() {
    hideMorePopup();
    hideBeautyPanel();
    AppLogHelper.onEvent("camera_click_album_button", "red_point_number",
        appPrefs.getUnreadMediaNumber());
    startActivity(new Intent(getContext(), GalleryActivity.class));
  }

  /**
   * Does nothing while the beauty panel is open, so the two panels never share the screen.
   * Otherwise it swaps the bottom controls for the panel only if the panel was hidden, and
   * recolours the record button, whose theme reads maskPanelOpen.
   */
  private void showMaskPanel() {
    if (mBeautySelectorPanel.getVisibility() == View.VISIBLE) {
      return;
    }

    maskPanelOpen = true;

    if (mMaskSelectorPanel.getVisibility() == View.INVISIBLE) {
      ViewAnimHelper.fadeOut(maskBeautyContainer, true);
      ViewAnimHelper.fadeOut(mFeatureRecycleView, true);
      ViewAnimHelper.fadeOut(mFeatureIndicatorPoint, true);
      mMaskSelectorPanel.setVisibility(View.VISIBLE);
      mMaskSelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(),
          R.anim.slide_in_up));

      // GIF mode always uses the square layout's theme, mode 2.
      int aspect = mediaMode != 2 ? previewMode : 2;
      updateRecordButtonTheme(aspect);

      // Runs after the 400 ms slide-in. If history is the first category, the first opening
      // centres category 1; every later opening re-snaps to the current category.
      mStickerClassifyRecycleView.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (isFirstStickerScroll && classifyKeys.size() > 0 &&
              "used_sticker_history".equals(classifyKeys.get(0))) {
            mStickerClassifyRecycleView.centerItem(1);
            isFirstStickerScroll = false;
          } else {
            mStickerClassifyRecycleView.snapToCenter();
          }
        }
      }, 400L);
    }
  }

  /**
   * Reverse of showMaskPanel. Closing also applies an empty Sticker, so no sticker stays on the
   * preview once the panel is gone.
   */
  private void hideMaskPanel() {
    maskPanelOpen = false;

    if (mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
      ViewAnimHelper.animateIn(maskBeautyContainer);
      ViewAnimHelper.animateIn(mFeatureRecycleView);
      ViewAnimHelper.animateIn(mFeatureIndicatorPoint);

      mMaskSelectorPanel.setVisibility(View.INVISIBLE);
      mMaskSelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(),
          R.anim.slide_out_down));

      int aspect = mediaMode != 2 ? previewMode : 2;
      updateRecordButtonTheme(aspect);
      applySticker(new Sticker());
    }
  }

  /**
   * Unlike showMaskPanel, it has no visibility guard and it also hides the record button. The
   * filter strength bar appears only on the filter tab (0) with a filter other than Original at
   * index 0.
   */
  private void showBeautyPanel() {
    beautyPanelOpen = true;

    ViewAnimHelper.fadeOut(maskBeautyContainer, true);
    ViewAnimHelper.fadeOut(mFeatureRecycleView, true);
    ViewAnimHelper.fadeOut(mFeatureIndicatorPoint, true);
    ViewAnimHelper.fadeOut(mRecordButton, true);

    mBeautySelectorPanel.setVisibility(View.VISIBLE);
    mBeautySelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(),
        R.anim.slide_in_up));

    if (beautyPosition == 0 && filterPosition != 0) {
      mFilterSeekBar.setVisibility(View.VISIBLE);
      mFilterSeekBar.startAnimation(AnimationUtils.loadAnimation(getContext(),
          R.anim.slide_in_up));
    }

    mReset.setVisibility(View.VISIBLE);
    mReset.startAnimation(AnimationUtils.loadAnimation(getContext(),
        R.anim.slide_in_up));

    EventLogger.logEvent("camera_reset_show");
  }

  /**
   * Restores the bottom controls and hides the reset button and filter bar, but only if the panel
   * was visible; the flag is cleared either way.
   */
  private void hideBeautyPanel() {
    beautyPanelOpen = false;

    if (mBeautySelectorPanel.getVisibility() == View.VISIBLE) {
      ViewAnimHelper.animateIn(maskBeautyContainer);
      ViewAnimHelper.animateIn(mFeatureRecycleView);
      ViewAnimHelper.animateIn(mFeatureIndicatorPoint);
      ViewAnimHelper.animateIn(mRecordButton);

      mBeautySelectorPanel.setVisibility(View.INVISIBLE);
      mBeautySelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(),
          R.anim.slide_out_down));

      if (mReset.getVisibility() == View.VISIBLE) {
        mReset.setVisibility(View.INVISIBLE);
        mReset.startAnimation(AnimationUtils.loadAnimation(getContext(),
            R.anim.slide_out_down));
      }
      if (mFilterSeekBar.getVisibility() == View.VISIBLE) {
        mFilterSeekBar.setVisibility(View.INVISIBLE);
        mFilterSeekBar.startAnimation(AnimationUtils.loadAnimation(getContext(),
            R.anim.slide_out_down));
      }
    }
  }

  /**
   * Spaces text tabs 16 dp apart and pads the first item's left and the last item's right by half
   * the screen, so each end tab can be scrolled to the centre. Used by the media and sticker
   * category selectors.
   */
  public class CenterPaddingDecoration extends RecyclerView.ItemDecoration {
    int padding = (int) UIUtils.dip2Px(NewUICameraFragment.this.getContext(), 16f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      int position = parent.getChildAdapterPosition(view);
      if (position == 0) {
        outRect.left = halfScreenWidth;
      } else {
        outRect.left = padding;
      }
      if (position == parent.getAdapter().getItemCount() - 1) {
        outRect.right = halfScreenWidth;
      } else {
        outRect.right = 0;
      }
    }
  }

  /**
   * Position 0 carries a half-screen left inset from the mask decoration, so it is placed with a
   * negative offset of half a cell instead of centerOffset. With 1080 px and 216 px cells, -108
   * plus the 540 inset puts the cell's left edge at 432, as centerOffset does for the other cells.
   */
  private void centerMaskItem(final int position) {
    if (position == 0) {
      maskLayoutManager.scrollToPositionWithOffset(position, -(int) UIUtils.dip2Px(getContext(), maskItemWidthDp) / 2);
    } else {
      maskLayoutManager.scrollToPositionWithOffset(position, centerOffset);
    }
  }

  /**
   * These adapters and layout managers are created by the init*Recycler methods in onViewCreated.
   * Code that reads them, such as applyPreviewMode and the orientation listener, must run after
   * those calls.
   */
  TextOptionAdapter stickerClassifyAdapter;
  LinearLayoutManager stickerClassifyLayoutManager;
  SpeedyLinearLayoutManager maskLayoutManager;

  StickerAdapter maskAdapter;
  TextOptionAdapter featureAdapter;
  FilterAdapter filterAdapter;
  BeautyAdapter beautyAdapter;
  LinearLayoutManager featureLayoutManager;
  LinearLayoutManager beautyLayoutManager;
  LinearLayoutManager filterLayoutManager;

  /**
   * Passes the orientation and category to the adapter, which uses the category index and count to
   * tell placeholder slots from stickers. A changedPosition of -1 rebinds every item.
   */
  private void refreshMaskItem(int degrees, int changedPosition) {
    maskAdapter.setRotationState(degrees, stickerClassifyPosition,
        stickerClassifyAdapter.getItemCount());
    if (changedPosition > -1) {
      maskAdapter.notifyItemChanged(changedPosition);
    } else {
      maskAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Visible cells are turned with an animation. Off-screen positions are rebound instead, so they
   * come into view already turned.
   */
  private void updateMaskRotation(int degrees) {
    int first = maskLayoutManager.findFirstVisibleItemPosition();
    int last = maskLayoutManager.findLastVisibleItemPosition();

    for (int i = 0; i < maskAdapter.getItemCount(); i++) {
      if (i >= first && i <= last) {
        final View child = maskLayoutManager.findViewByPosition(i);
        // Skips the empty placeholder slots: a middle category has one at each end, the first
        // category only at the end, and the last only at the start, matching how loadStickerGroups
        // pads the groups.
        if ((stickerClassifyPosition > 0 &&
            stickerClassifyPosition < stickerClassifyAdapter.getItemCount() - 1 &&
            i > 0 && i < maskAdapter.getItemCount() - 1) ||
            (stickerClassifyPosition == 0 &&
                i != maskAdapter.getItemCount() - 1) ||
            (stickerClassifyPosition == stickerClassifyAdapter.getItemCount() - 1 &&
                i != 0)) {
          animateRotation(child, degrees);
          maskAdapter.setRotationState(degrees, stickerClassifyPosition,
              stickerClassifyAdapter.getItemCount());
        }
      } else {
        refreshMaskItem(degrees, i);
      }
    }
  }

  /**
   * Turns the settings and flip icons to the device angle: animated for live orientation changes,
   * set directly when the layout mode changes.
   */
  private void rotateControls(int degrees, boolean animate) {
    if (animate) {
      animateRotation(mMore, degrees);
      animateRotation(mReverse, degrees);
    } else {
      mMore.setRotation(degrees);
      mReverse.setRotation(degrees);
    }
  }

  /**
   * Animates along the 90 degree path instead of the long way round. A view whose rotation is not
   * a multiple of 90, such as one caught mid-animation, is left alone.
   */
  private void animateRotation(View view, int degrees) {
    int current = ((int) view.getRotation() + 360) % 360;
    if (current == degrees) {
      return;
    }
    if (current % 90 != 0) {
      return;
    }

    // 270 -> 0
    if ((current - degrees + 360) % 360 == 270 && degrees == 0) degrees = 360;
    // A 90 degree step backwards shifts both ends down by 360 so the animation turns the short
    // way: 90 to 0 becomes -270 to -360, and 0 to 270 becomes 0 to -90.
    if ((current - degrees + 360) % 360 == 90) {
      if (current != 0) {
        current -= 360;
      }
      if (degrees >= 0) {
        degrees -= 360;
      }
    }

    // Angles that are equal modulo 360 need no animation.
    if ((current - degrees) % 360 != 0) {
      ObjectAnimator.ofFloat(view, "rotation", current, degrees).setDuration(300).start();
    }
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_camera_new_ui, null);
    ButterKnife.bind(this, v);
    return v;
  }

  /**
   * Setup order matters here. Preferences are loaded before applySyncEffectSettings copies them
   * into effectConfig, the renderer exists before the listeners that call it, and the adapters
   * exist before applyPreviewMode, whose helpers read them.
   */
  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    screenWidth = UIUtils.getScreenWidth(getContext());
    // Adds the navigation bar height, giving the full window height that the gallery animation and
    // contrast offset use.
    screenHeight = UIUtils.getScreenHeight(getContext()) + ScreenInfo.getNavigationBarSize(getContext()).y;
    halfScreenWidth = UIUtils.getScreenWidth(getContext()) / 2;
    centerOffset = UIUtils.getScreenWidth(getContext()) / 2 - (int) UIUtils.dip2Px(getContext(), maskItemWidthDp) / 2;

    // The worker thread is started before any download can finish, because persistSticker posts to
    // its handler.
    workerThread = new HandlerThread(TAG);
    workerThread.start();
    workerHandler = new Handler(workerThread.getLooper());
    downloadManager = DownloadManager.getInstance();

    mainHandler = new Handler();
    appPrefs = AppSettings.getInstance();
    appPrefs.setStickerListener(this);
    effectConfig = new EffectBundle(EffectBundle.createDefaultBeauty(), new ReshapeMode(),
        new Sticker(), EffectBundle.createFilter());

    loadPreferences();
    applySyncEffectSettings();

    accelerometer = new Accelerometer(getContext().getApplicationContext());
    camera = new CameraRenderer(getContext().getApplicationContext(),
        cameraCallback, mGlSurfaceView);
    camera.setStartTime(launchTime);

    mReverse.setOnClickListener(bottomClickListener);
    mMore.setOnClickListener(bottomClickListener);
    mChangePreviewSizeRootView.setOnClickListener(bottomClickListener);
    mFlashRootView.setOnClickListener(bottomClickListener);
    mSettingRootView.setOnClickListener(bottomClickListener);
    mTopShelter.setOnClickListener(bottomClickListener);
    mBottomShelter.setOnClickListener(bottomClickListener);

    final GestureDetector previewGestureDetector =
        new GestureDetector(getContext(), previewGestureListener);

    // Taps and double taps on the preview go to previewGestureListener.
    mGlSurfaceView.setOnTouchListener((v, event) -> previewGestureDetector.onTouchEvent(event));
    mGlSurfaceView.setKeepScreenOn(true);

    // Each open panel consumes every touch on itself, so those touches do not reach the views
    // beneath it.
    mMaskSelectorPanel.setOnTouchListener((v, event) -> true);
    mBeautySelectorPanel.setOnTouchListener((v, event) -> true);
    mContrast.setOnTouchListener(contrastTouchListener);
    mBeautyImageView.setTag(currentScene);

    // A shot starts with the shutter effect, which schedules the actual capture.
    mRecordButton.setOnShootListener(this::startShutterEffect);

    // Record start and stop are routed by mediaMode: 0 records video and 2 records a GIF. Photo
    // mode (1) runs only the timer and control changes.
    mRecordButton.setOnRecorderListener(new RecordButton.RecorderListener() {
      @Override public void onRecordStart() {
        if (mediaMode == 0) {
          startVideoRecording();
        } else if (mediaMode == 2) {
          startGifRecording();
        }

        // 开始计时动画
        mainHandler.removeCallbacks(recordTimerRunnable);
        mainHandler.post(recordTimerRunnable);
        mRecorderContainer.setVisibility(View.VISIBLE);
        mRecorderIndicator.startAnimation(AnimationUtils
            .loadAnimation(getContext(), R.anim.recording_anim));
        // White text with a shadow over the full-screen preview, black without a shadow in the
        // other layouts.
        mRecorderTimeText.setTextColor(previewMode == 0 ? Color.WHITE : Color.BLACK);
        mRecorderTimeText.setShadowLayer(previewMode == 0 ? 8 : 0, 0, 0, Color.parseColor("#4d000000"));
        // Hides the controls during recording; the record button stays visible because the start
        // calls above have set isRecording.
        updateChromeForMode(previewMode, false, false);
      }

      @Override public void onRecordStop() {
        mainHandler.removeCallbacks(recordTimerRunnable);
        if (mediaMode == 0) {
          stopVideoRecording();
        } else if (mediaMode == 2) {
          stopGifRecording();
        }

        mRecorderContainer.setVisibility(View.INVISIBLE);
        mRecorderIndicator.clearAnimation();
        updateChromeForMode(previewMode, true, false);
      }
    });

    // Sticker groups load on the thread pool; onPostExecute then fills the sticker and category
    // lists.
    stickerLoadTask = new StickerLoadTask(this);
    stickerLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    maskPosition = 0;
    stickerClassifyPosition = 0;

    // These calls create the adapters that computeShelterOffsets, updateChromeForMode and the
    // orientation listener read, so they must stay before applyPreviewMode.
    initFeatureRecycler();
    initMaskRecycler();
    initStickerClassifyRecycler();
    initFilterRecycler();
    initBeautyRecycler();

    // for landscape
    orientationListener = new OrientationEventListener(getActivity(),
        SensorManager.SENSOR_DELAY_NORMAL) {
      // Each snap window extends 10 degrees either side of a right angle, and a reading outside
      // every window leaves degrees at -1 and changes nothing. For example, 85 lies between 80 and
      // 100 and maps to 270, and 355 maps to 0.
      final int tolerance = 10;
      long lastChangeTime = -1;
      @Override public void onOrientationChanged(int currentDegrees) {
        // The square preview and GIF mode keep everything upright, so orientation changes are
        // ignored there.
        if (previewMode == 2 || mediaMode == 2) return;

        int degrees = -1;
        if (currentDegrees > (360 - tolerance) || currentDegrees < tolerance) {
          degrees = 0;
        } else if (currentDegrees > (90 - tolerance) && currentDegrees < (90 + tolerance)) {
          degrees = 270;
        } else if (currentDegrees > (180 - tolerance) && currentDegrees < (180 + tolerance)) {
          degrees = 180;
        } else if (currentDegrees > (270 - tolerance) && currentDegrees < (270 + tolerance)) {
          degrees = 90;
        }

        // lastChangeTime marks when the snapped angle last changed.
        if (degrees != -1 && orientationDegrees != degrees) {
          orientationDegrees = degrees;
          lastChangeTime = System.currentTimeMillis();
        }

        // The turn is applied only after the new angle has held for more than 100 ms, on a later
        // sensor callback, so brief wobbles do not spin the icons. Comparing with
        // maskAdapter.getRotation skips angles already applied.
        if (degrees != -1 && degrees != maskAdapter.getRotation()
            && (System.currentTimeMillis() - lastChangeTime) > 100) {
          updateMaskRotation(degrees);
          rotateControls(degrees, true);
        }
      }
    };
    // The filter bar runs -100..100, so its progress divided by 100 gives filterIntensity in
    // -1..1.
    mFilterSeekBar.setRange(-100, 100);
    mFilterSeekBar.setProgress((int) (filterIntensity * 100)).invalidate();
    mFilterSeekBar.setOnSeekProgressListener(new DoubleSeekBar.SeekProgressListener() {
      @Override public void onProgressChanged(int progress) {
        filterIntensity = progress / 100f;
        setFilterIntensity(filterIntensity);
      }
    });
    // Dispatches by the selected beauty tab: 1 smooth, 2 tone, 3 face slim, 4 big eye, 5 eye
    // corner, 6 nose narrow, and 7 nose length with its sign flipped. Tab 0 shows the filter list
    // instead of this bar.
    mIntensitySeekBar.setOnSeekProgressListener(new DoubleSeekBar.SeekProgressListener() {
      @Override public void onProgressChanged(int progress) {
        if (beautyAdapter.getSelectedPosition() == 1) {
          setSmoothIntensity(progress / 100f);
        } else if (beautyAdapter.getSelectedPosition() == 2) {
          setToneIntensity(progress / 100f);
        } else if (beautyAdapter.getSelectedPosition() == 3) {
          setFaceSlimIntensity(progress / 100f);
        } else if (beautyAdapter.getSelectedPosition() == 4) {
          setEyeBigIntensity(progress / 100f);
        } else if (beautyAdapter.getSelectedPosition() == 5) {
          setEyeCornerIntensity(progress / 100f);
        } else if (beautyAdapter.getSelectedPosition() == 6) {
          setNoseNarrowIntensity(progress / 100f);
        } else if (beautyAdapter.getSelectedPosition() == 7) {
          setNoseLongIntensity(-progress / 100f);
        }
      }
    });

    // Turns on face data, which feeds the scene and face-rectangle callbacks below.
    camera.setFaceDataEnabled(true);

    // Runs once after the first layout, when item widths are known, to centre the current media
    // tab and mask; the listener then removes itself.
    mFeatureRecycleView.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            mFeatureRecycleView.centerItem(featurePosition);
            centerMaskItem(maskPosition);
            mFeatureRecycleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        });
    // Keeps the record button expanded whenever the sticker panel is hidden, and re-checks this on
    // every layout pass of the panel.
    mMaskSelectorPanel.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
      mRecordButton.setExpanded(mMaskSelectorPanel.getVisibility() != View.VISIBLE);
    });

    // GIF mode lays out as the square mode; video and photo use the saved previewMode.
    if (mediaMode == 0) {
      applyPreviewMode(previewMode);
    } else if (mediaMode == 1) {
      applyPreviewMode(previewMode);
    } else if (mediaMode == 2) {
      applyPreviewMode(2);
    }

    // The condition compares constant strings and holds, so the beauty panel opens each time the
    // view is created.
    if (!TextUtils.isEmpty("china") && "china".equals("china")) {
      showBeautyPanel();
    } else {
      if (!appPrefs.isLocaleUpdateDueOrShown()) {
        mMaskImageView.postDelayed(() -> {
          if (getActivity() == null || getActivity().isFinishing()) return;
          showMaskPanel();
        }, 2000);
        appPrefs.setHasShowMaskPanel(true);
      }
    }

    Logger.e(TAG, "waitUntilInitComplete>>");
    EyeUApplication.getInstance().waitForInit();
  }

  /**
   * Loads sticker groups off the UI thread. It holds the fragment weakly, so a pending load does
   * not keep a closed screen alive, and it cancels itself if the fragment or its context is gone.
   */
  static class StickerLoadTask extends AsyncTask {
    private final WeakReference<NewUICameraFragment> fragmentRef;

    public StickerLoadTask(NewUICameraFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override protected Object doInBackground(Object[] objects) {
      final NewUICameraFragment fragment = fragmentRef.get();
      if (fragment == null || fragment.getContext() == null) {
        this.cancel(true);
      } else {
        // the built-in stickers' zips are copied by the app's init task
        EyeUApplication.getInstance().waitForInit();
        fragment.loadStickerGroups();
      }
      return null;
    }

    /**
     * loadStickerGroups posted its swap of stickerGroups, classifyKeys and classifyNames to the
     * main looper before this callback was queued there, so the refresh below sees the new lists.
     * The category adapter is given classifyNames again because the field now holds a new list.
     */
    @Override protected void onPostExecute(Object result) {
      final NewUICameraFragment fragment = fragmentRef.get();
      if (fragment == null
          || fragment.getActivity() == null
          || fragment.getActivity().isFinishing()
          || fragment.getActivity().isDestroyed()) {
        return;
      }

      fragment.refreshStickerList(fragment.stickerClassifyPosition);
      fragment.maskAdapter.notifyDataSetChanged();
      fragment.stickerClassifyAdapter.setItems(fragment.classifyNames);
      fragment.stickerClassifyAdapter.notifyDataSetChanged();
      if (fragment.mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
        fragment.mStickerClassifyRecycleView.snapToCenter();
        fragment.resetMaskScroll();
      }
    }
  }

  StickerLoadTask stickerLoadTask = null;

  /**
   * Joins the GIF recorder in the background behind a loading dialog, then opens the GIF editor
   * with both output paths.
   */
  static class GifSaveTask extends AsyncTask {
    private Dialog progressDialog;
    WeakReference<NewUICameraFragment> fragmentRef;

    @Override protected Object doInBackground(Object[] objects) {
      return saveGifInBackground(objects);
    }

    @Override protected void onPostExecute(Object result) {
      onGifSaved((Boolean) result);
    }

    GifSaveTask(NewUICameraFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override protected void onPreExecute() {
      final NewUICameraFragment fragment = fragmentRef.get();
      if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing())
        return;
      progressDialog = DialogUtils.showLoadingDialog(fragment.getActivity());
    }

    /**
     * Clearing gifRecorder lets the next startGifRecording create a fresh recorder, since it
     * starts only while the field is null.
     */
    protected Boolean saveGifInBackground(Object[] params) {
      final NewUICameraFragment fragment = fragmentRef.get();
      if (fragment == null) return false;

      boolean success = false;
      if (fragment.gifRecorder != null) {
        success = fragment.gifRecorder.joinAndCheck();
        fragment.gifRecorder = null;
      }
      return success;
    }

    /**
     * On failure the dialog is dismissed and the screen stays on the camera.
     */
    protected void onGifSaved(Boolean success) {
      final NewUICameraFragment fragment = fragmentRef.get();
      if (fragment == null
          || fragment.getActivity() == null
          || fragment.getActivity().isFinishing()
          || fragment.getActivity().isDestroyed()) {
        return;
      }

      DialogUtils.dismissDialog(progressDialog);
      if (success) {
        fragment.recordStickerHistory();
        MediaInfo info = fragment.buildMediaInfo();
        // Type 3 marks a GIF in the logged media info; photos use 1 and videos 2.
        info.type = 3;
        info.width = GifRecorder.GIF_FRAME_SIZE;
        info.height = GifRecorder.GIF_FRAME_SIZE;
        AppLogHelper.onEvent("camera_shoot", info.toAppLogParams());

        Intent intent = new Intent(fragment.getContext(), EditGifActivity.class);
        intent.putExtra("NORMAL_GIF_PATH",
            CameraFileUtils.getLastNormalGifPath(fragment.getContext()));
        intent.putExtra("FAST_GIF_PATH",
            CameraFileUtils.getLastFastGifPath(fragment.getContext()));
        intent.putExtra("media_param", info);
        fragment.getActivity().startActivity(intent);
      }
    }
  }

  /**
   * Renderer callbacks. Those that touch views move to the UI thread first, and scene and face
   * results are ignored while the fragment is not resumed.
   */
  private final CameraRenderer.RendererListener cameraCallback = new CameraRenderer.RendererListener() {
    // Re-sends effectConfig and gives the face overlay the new preview size, but only while
    // resumed.
    @Override public void onPreviewSizeChanged(int width, int height) {
      if (isResumed()) {
        applyEffectConfig();
        mFaceTrackingView.setPreviewSize(width, height);
      }
    }

    // Person scenes store the face data, switch to that scene's filters once per change, keep
    // beauty on and pick the mask style by gender. Other scenes take their own filters with beauty
    // off. NONE only toggles beauty by camera side.
    @Override public void onSceneDetected(final Scene scene, final CameraRenderer.FaceInfo faceInfo) {
      if (!isResumed() || getActivity() == null) return;

      getActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          currentScene = scene;

          if (scene == Scene.MAN || scene == Scene.WOMAN) {
            NewUICameraFragment.this.faceInfo = faceInfo;
            // Person results without a positive age are kept in faceInfo, but nothing else is
            // applied.
            if (faceInfo == null || !(faceInfo.age > 0)) return;

            // lastScene is updated only when the scene has filters, so a scene without filters is
            // tried again on the next detection, and beauty is queued again each time.
            if (lastScene != currentScene) {
              List<FilterParam> filters = FilterManager.getFiltersForScene(scene);
              if (filters != null && !filters.isEmpty()) {
                applyEffectFilters(scene, filters);
                showSceneHint(scene, 2000);
                lastScene = currentScene;
              }
              // Renderer state changes go through queueEvent so that they run on the GL thread.
              mGlSurfaceView.queueEvent(() -> {
                camera.setBeautyEnabled(true);
              });
            }

            if (lastPersonType != faceInfo.gender) {
              lastPersonType = faceInfo.gender;
            }

            if (TextUtils.isEmpty(countryCode)) {
              AppSettings settings = AppSettings.getInstance();
              countryCode = settings.getCountryCode(getContext());
            }

            selectMask(lastPersonType);
          } else if (scene != Scene.NONE) {
            if (lastScene != currentScene) {
              List<FilterParam> filters = FilterManager.getFiltersForScene(scene);
              if (filters != null && !filters.isEmpty()) {
                applyEffectFilters(scene, filters);
                showSceneHint(scene, 2000);
                lastScene = currentScene;
              }
              mGlSurfaceView.queueEvent(() -> {
                camera.setBeautyEnabled(false);
              });
            }
          } else if (lastScene != currentScene) {
            if (camera.isFrontFacing()) {
              showSceneHint(scene, 4000);
              mGlSurfaceView.queueEvent(() -> {
                // 强制开启美颜和滤镜
                camera.setBeautyEnabled(true);
              });
            } else {
              mGlSurfaceView.queueEvent(() -> {
                // 强制关闭美颜和滤镜
                camera.setBeautyEnabled(false);
              });
            }
            lastScene = currentScene;
          }
        }
      });
    }

    // Stores the rectangles for buildMediaInfo's face count and draws them on the tracking
    // overlay.
    @Override public void onFaceRectsChanged(final Rect[] rects) {
      if (!isResumed() || getActivity() == null) return;

      getActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          faceRects = rects;
          mFaceTrackingView.setFacePositions(rects);
        }
      });
    }

    // The first rendered frame removes the blurred snapshot with a 200 ms fade; this also ends the
    // blur kept up by animatePreviewModeChange after a photo-mode switch.
    @Override public void onFirstFrame() {
      Logger.d(TAG, "onFirstFrameReady");
      mainHandler.post(() -> {
        mBlurImage.setVisibility(View.GONE);
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        mBlurImage.startAnimation(animation);
      });
    }
  };

  /**
   * Stops the video encoder in the background behind a loading dialog, then adds the video to the
   * gallery and runs the thumbnail fly-in animation.
   */
  private static class VideoSaveTask extends AsyncTask {
    private Dialog progressDialog;
    private WeakReference<NewUICameraFragment> fragmentRef;

    private String videoPath;
    private long videoDuration;
    private float videoFps;

    @Override protected Object doInBackground(Object[] objects) {
      return saveVideoInBackground(objects);
    }

    @Override protected void onPostExecute(Object result) {
      onVideoSaved((Boolean) result);
    }

    VideoSaveTask(NewUICameraFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override protected void onPreExecute() {
      final NewUICameraFragment fragment = fragmentRef.get();
      if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing())
        return;
      progressDialog = DialogUtils.showLoadingDialog(fragment.getActivity());
    }

    /**
     * Stops the encoder, reads the finished file's duration and copies it to local storage.
     * Clearing videoEncoder lets a new startVideoRecording begin.
     */
    protected Boolean saveVideoInBackground(Object[] params) {
      final NewUICameraFragment fragment = fragmentRef.get();
      if (fragment == null) return false;

      boolean success = false;
      int frames = 0;
      long t = SystemClock.elapsedRealtime();
      if (fragment.videoEncoder != null) {
        success = fragment.videoEncoder.stopRecording();
        frames = fragment.videoEncoder.getInputFrameCount();
        fragment.videoEncoder = null;
      }
      if (success) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(CameraFileUtils.getLastRecordPath(fragment.getContext()));
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
          retriever.release();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // A missing duration counts as 0.
        videoDuration = TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration);
        // fps is the frame count divided by seconds. For example, 300 frames over 10000 ms gives
        // 30; an unknown duration gives 0.
        videoFps = videoDuration > 0 ? frames / (videoDuration / 1000f) : 0;
        videoPath = CameraFileUtils.copyToLocal("eyeu_single_",
            CameraFileUtils.getLastRecordPath(fragment.getContext()));
        // Logs how long stopping and copying took, in ms.
        AppLogHelper.onEvent("camera_video_save", "duration", (int) (SystemClock.elapsedRealtime() - t));
      }
      return success;
    }

    protected void onVideoSaved(Boolean success) {
      final NewUICameraFragment fragment = fragmentRef.get();
      if (fragment == null
          || fragment.getActivity() == null
          || fragment.getActivity().isFinishing()
          || fragment.getActivity().isDestroyed()) {
        return;
      }

      // A 1:2 video, for example 540 x 1080, sets previewMode to 3, which the controls treat like
      // full screen.
      if (success) {
        if (fragment.videoHeight != 0 && fragment.videoWidth != 0 &&
            (float) fragment.videoWidth / fragment.videoHeight == 0.5f) {
          fragment.previewMode = 3;
        }

        fragment.recordStickerHistory();
        MediaInfo info = fragment.buildMediaInfo();
        info.path = videoPath;
        info.type = 2;
        info.width = fragment.videoWidth;
        info.height = fragment.videoHeight;
        info.videoDuration = videoDuration;
        info.videoFps = (int) videoFps;
        AppLogHelper.onEvent("camera_shoot", info.toAppLogParams());
        // Each saved capture raises the unread badge count by one; refreshGalleryCount shows it
        // after the animation.
        fragment.appPrefs.setUnreadMediaNumber(
            fragment.appPrefs.getUnreadMediaNumber() + 1);
        fragment.appPrefs.incrementVideoTakenCount();

        // Once the gallery stores the video, its latest item is loaded into the big gallery
        // button, which then shrinks into the small button's place. The loading dialog closes when
        // that image loads or fails to load.
        GalleryManager.getInstance().addMedia(info, (MediaInfo media) -> {
          if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) return;
          Logger.d(TAG, media.path + " saved!");
          final String galleryPath = GalleryManager.getInstance().getLatestMediaPath();

          fragment.mainHandler.post(() -> {
            ImageLoader.with(fragment.getContext())
                .load(galleryPath)
                .listener(new ImageLoadListener<Drawable>() {
                  @Override public boolean onLoadFailed(GlideException e, Object model,
                      Target<Drawable> target, boolean isFirstResource) {
                    DialogUtils.dismissDialog(progressDialog);
                    return false;
                  }

                  @Override public boolean onResourceReady(Drawable resource, Object model,
                      Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
                      return false;

                    DialogUtils.dismissDialog(progressDialog);

                    fragment.mBigGalleryButton.setVisibility(View.VISIBLE);
                    fragment.mGalleryBtn.setVisibility(View.INVISIBLE);

                    // scale shrinks the big button to the thumbnail's width. transY is half the
                    // small button's height minus half the screen height, for example 75 - 1080 =
                    // -1005 px for a 150 px button on a 2160 px screen.
                    float scale = (float) fragment.mGalleryImage.getWidth() / fragment.mBigGalleryButton.getWidth();
                    final float originTransY = fragment.mBigGalleryButton.getTranslationY();
                    final float transY = fragment.mGalleryBtn.getHeight() / 2 - fragment.screenHeight / 2;
                    ViewCompat.animate(fragment.mBigGalleryButton)
                        .translationY(transY)
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(300)
                        .setInterpolator(new DecelerateInterpolator())
                        .withEndAction(() -> {
                          if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
                            return;

                          fragment.mBigGalleryButton.setVisibility(View.GONE);
                          fragment.mBigGalleryButton.setTranslationY(originTransY);
                          fragment.mBigGalleryButton.setScaleX(1f);
                          fragment.mBigGalleryButton.setScaleY(1F);
                          fragment.refreshGalleryCount();
                          fragment.mGalleryBtn.setVisibility(View.VISIBLE);

                          ImageLoader.with(fragment.getContext())
                              .load(resource)
                              .dontAnimate()
                              .into(fragment.mGalleryImage);
                        })
                        .start();

                    return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
                  }
                })
                .dontAnimate()
                .into(fragment.mBigGalleryButton);

            if (fragment.mGalleryBorder.getVisibility() == View.GONE) {
              fragment.mGalleryBorder.setVisibility(View.VISIBLE);
            }
            // A finished save makes the rating popup possible; maybePromptPraise shows it at most
            // once per fragment instance.
            fragment.canPraise = true;
            fragment.maybePromptPraise();
          });
        });
      } else {
        DialogUtils.dismissDialog(progressDialog);
      }
    }
  }

  /**
   * Holding the compare button shows the raw preview: down disables effects, and up or cancel
   * enables them and re-sends the filter 100 ms later. It returns true for every event, so the
   * view keeps getting the rest of the gesture.
   */
  private View.OnTouchListener contrastTouchListener = new View.OnTouchListener() {
    @Override public boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (camera != null) {
          camera.disableEffect();
        }
      } else if (event.getAction() == MotionEvent.ACTION_UP
          || event.getAction() == MotionEvent.ACTION_CANCEL) {
        if (camera != null) {
          camera.enableEffect();
          mGlSurfaceView.postDelayed(() -> {
            mGlSurfaceView.queueEvent(() -> {
              camera.notifyFilterChange();
            });
          }, 100);
          EventLogger.logEvent("camera_click_original");
        }
      }
      return true;
    }
  };

  private class PointEvaluator implements TypeEvaluator {
    @Override public Object evaluate(float fraction, Object startValue, Object endValue) {
      return interpolatePoint(fraction, (Point) startValue, (Point) endValue);
    }

    /**
     * Offset from the start point: linear in x, quadratic in y.
     */
    public Point interpolatePoint(float fraction, Point p1, Point p2) {
      // At fraction 0.5 from (100,100) to (300,500) it returns (100,100): half of 200 across but a
      // quarter of 400 down, which gives a curved path. The caller applies the result as a
      // translation.
      int x = (int) ((p2.x - p1.x) * fraction);
      int y = (int) ((p2.y - p1.y) * fraction * fraction);
      return new Point(x, y);
    }
  }

  /**
   * Flies the scene badge from its centre toward the beauty button's centre while fading and
   * shrinking it to 0.3. It then resets the badge and pops the beauty icon up from scale 0.1
   * showing the new scene's icon. Both animations last 500 ms.
   */
  public void animateSceneToBeauty() {
    final int[] sceneLoc = new int[2];
    mSceneLayout.getLocationInWindow(sceneLoc);
    final int[] beautyLoc = new int[2];
    mBeautyImageView.getLocationInWindow(beautyLoc);
    final Point startP = new Point(
        sceneLoc[0] + mSceneLayout.getWidth() / 2,
        sceneLoc[1] + mSceneLayout.getHeight() / 2);
    Point endP = new Point(
        beautyLoc[0] + mBeautyImageView.getWidth() / 2,
        beautyLoc[1] + mBeautyImageView.getHeight() / 2);
    ValueAnimator valueAnimator =
        ValueAnimator.ofObject(new PointEvaluator(), startP, endP);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        Point point = (Point) animation.getAnimatedValue();
        mSceneLayout.setTranslationX(point.x);
        mSceneLayout.setTranslationY(point.y);
      }
    });
    valueAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        mSceneText.setVisibility(View.VISIBLE);

        mSceneLayout.setTranslationX(0);
        mSceneLayout.setTranslationY(0);
        mBeautyImageView.setScaleX(0.1f);
        mBeautyImageView.setScaleY(0.1f);
        updateBeautyIcon();
        ViewCompat.animate(mBeautyImageView).scaleX(1f).scaleY(1f).start();
      }
    });
    mSceneText.setVisibility(View.GONE);
    valueAnimator.setDuration(500);
    ViewCompat.animate(mSceneLayout)
        .alpha(0.3f).scaleX(0.3f).scaleY(0.3f).setDuration(500)
        .setListener(new ViewPropertyAnimatorListenerAdapter() {
          @Override public void onAnimationEnd(View view) {
            super.onAnimationEnd(view);
            mSceneLayout.setAlpha(0f);
            mSceneLayout.setScaleX(1f);
            mSceneLayout.setScaleY(1f);
          }
        }).start();
    valueAnimator.start();
  }

  /**
   * Scheduled by showSceneHint, or posted at once to dismiss the badge. The fly-in runs only when
   * the bottom icons are visible and the beauty icon would change; otherwise the badge fades and
   * the icon swaps in place.
   */
  private Runnable hideSceneRunnable = new Runnable() {
    @Override
    public void run() {
      Scene scene = (Scene) mBeautyImageView.getTag();
      if (scene == null) {
        scene = Scene.NONE;
      }
      if (maskBeautyContainer.getVisibility() == View.VISIBLE
          && getSceneIconRes(scene) != getSceneIconRes(beautyScene)) {
        animateSceneToBeauty();
      } else {
        ViewAnimHelper.fadeOut(mSceneLayout, false);
        updateBeautyIcon();
      }
    }
  };

  /**
   * Records which scene the icon now shows, for the next comparison in hideSceneRunnable.
   */
  private void updateBeautyIcon() {
    beautyScene = (Scene) mBeautyImageView.getTag();
    mBeautyImageView.setImageResource(getSceneIconRes(beautyScene));
  }

  /**
   * portrait is true only for previewMode 0 or 3 outside GIF mode; the 3:4, square and GIF layouts
   * use the other icon variant. A null scene falls back to NONE's icon.
   */
  private int getSceneIconRes(Scene scene) {
    boolean portrait = !(previewMode == 2
            || previewMode == 1
            || mediaMode == 2);
    return (scene == null) ? Scene.NONE.getSmallIcon(portrait) : scene.getSmallIcon(portrait);
  }

  /**
   * People are labelled by gender and age: under 30 gets the younger label, so gender 1 at age 29
   * reads as boy and at age 30 as man. Other scenes use their own display string.
   */
  private String getSceneLabel(Scene s, CameraRenderer.FaceInfo faceInfo) {
    if (s.isPerson() && faceInfo != null) {
      if (faceInfo.gender == 0) {   // 0 女性
        return faceInfo.age < 30 ? getString(R.string.girl) : getString(R.string.woman);
      } else {  // 1 男性
        return faceInfo.age < 30 ? getString(R.string.boy) : getString(R.string.man);
      }
    } else {
      return s.toDisplayString(getContext());
    }
  }

  /**
   * Rebuilds the filter list for a scene and selects index 1, the first entry after Original, so
   * each newly detected scene starts with a filter applied. It returns early if the adapter
   * already holds this scene.
   */
  private void applyEffectFilters(Scene scene, List<FilterParam> filters) {
    if (scene == filterAdapter.getScene()) return;

    List<FilterAdapter.FilterItem> filterItems = new ArrayList<>();
    filterItems.add(new FilterAdapter.FilterItem("Original", R.drawable.bg_no_filter_white));
    // NONE and WOMAN use the mood filters; every other scene uses the list it was given.
    if (scene == Scene.NONE || scene == Scene.WOMAN) {
      for (int i = 0; i < FilterManager.MOOD_FILTER_ICON_IDS.length; i++) {
        filterItems.add(new FilterAdapter.FilterItem(FilterManager.MOOD_FILTER_NAMES[i],
            FilterManager.MOOD_FILTER_ICON_IDS[i]));
      }
    } else {
      for (FilterParam filterParam : filters) {
        filterItems.add(new FilterAdapter.FilterItem(filterParam.name, filterParam.data));
      }
    }

    filterAdapter.setSceneItems(scene, filterItems);
    filterAdapter.notifyDataSetChanged();
    filterPosition = 1;
    mFilterRecycleView.scrollToPosition(filterPosition);
    filterAdapter.setSelectedIndex(filterPosition);

    applyFilter(filterPosition);

    mFilterRecycleView.setVisibility(View.VISIBLE);
    mIntensitySeekBar.setVisibility(View.GONE);

    // Person scenes show the beauty tabs with the filter tab selected; other scenes hide them and
    // show a card with the scene's icon and filter name.
    if (scene.isPerson()) {
      mSceneFilterContainer.setVisibility(View.GONE);
      mBeautyClassifyRecycleView.setVisibility(View.VISIBLE);
      beautyPosition = 0;
      mBeautyClassifyRecycleView.scrollToPosition(beautyPosition);
      beautyAdapter.setSelectedPosition(beautyPosition);
    } else {  // 其他专场
      mSceneFilterContainer.setVisibility(View.VISIBLE);
      mBeautyClassifyRecycleView.setVisibility(View.GONE);

      boolean portrait = !(previewMode == 2
          || previewMode == 1
          || mediaMode == 2);
      mSceneFilterImage.setImageResource(scene.getSmallIcon(portrait));
      mSceneFilterText.setTextColor(portrait ? Color.WHITE : Color.BLACK);
      mSceneFilterText.setText(scene.toFilterDisplayString(getContext()));
    }
    // The strength bar shows only with the panel open, the filter list visible and a filter other
    // than Original selected.
    if (mBeautySelectorPanel.getVisibility() == View.VISIBLE &&
        mFilterRecycleView.getVisibility() == View.VISIBLE &&
        filterPosition != 0) {
      mFilterSeekBar.setVisibility(View.VISIBLE);
    } else {
      mFilterSeekBar.setVisibility(View.GONE);
    }

    // The tag is what updateBeautyIcon, hideSceneRunnable and updateChromeForMode read as the
    // current scene.
    mBeautyImageView.setTag(scene);
  }

  private Runnable hideFilterTextRunnable = new Runnable() {
    @Override public void run() {
      ViewAnimHelper.fadeOut(mFilterText, false);
    }
  };

  private Runnable hideTipsRunnable = new Runnable() {
    @Override
    public void run() {
      mTipsTextView.setVisibility(View.GONE);
    }
  };

  /**
   * Dismisses the filter name and any tip at once, shows the scene badge, and restarts its hide
   * timer at remainTime ms, so a new scene hint replaces a pending one.
   */
  private void showSceneHint(Scene scene, int remainTime) {
    if (mFilterText.getVisibility() == View.VISIBLE
        && mFilterText.getAlpha() > 0) {
      mFilterText.removeCallbacks(hideFilterTextRunnable);
      mFilterText.post(hideFilterTextRunnable);
    }
    if (mTipsTextView.getVisibility() == View.VISIBLE) {
      mTipsTextView.removeCallbacks(hideTipsRunnable);
      mTipsTextView.post(hideTipsRunnable);
    }

    mSceneImage.setImageResource(scene.getLargeIcon());
    mSceneText.setText(getSceneLabel(scene, faceInfo));
    ViewAnimHelper.animateIn(mSceneLayout);
    mSceneLayout.removeCallbacks(hideSceneRunnable);
    mSceneLayout.postDelayed(hideSceneRunnable, remainTime);
  }

  /**
   * onDown returns true so the detector goes on to report taps and double taps; scrolls and flings
   * are left unhandled.
   */
  private GestureDetector.OnGestureListener previewGestureListener =
      new GestureDetector.SimpleOnGestureListener() {
        @Override public boolean onDown(MotionEvent e) {
          return true;
        }

        @Override public void onShowPress(MotionEvent e) {
        }

        @Override public boolean onDoubleTap(MotionEvent e) {
          toggleCamera();
          return true;
        }

        // A single tap closes the topmost layer (popup, then sticker panel, then beauty panel).
        // Only with nothing open does it focus at the tap's screen position.
        @Override public boolean onSingleTapUp(MotionEvent e) {
          if (mPopMore.getVisibility() == View.VISIBLE) {
            hideMorePopup();
          } else if (mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
            hideMaskPanel();
            EventLogger.logEvent("camera_touch_screen");
          } else if (mBeautySelectorPanel.getVisibility() == View.VISIBLE) {
            hideBeautyPanel();
            EventLogger.logEvent("camera_touch_screen");
          } else {
            focusAt(e.getRawX(), e.getRawY());
          }
          return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
          return false;
        }

        @Override public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          return false;
        }
      };

  /**
   * Attached to the sticker list to turn swipes past its ends into category changes.
   */
  private GestureDetector.OnGestureListener maskGestureListener = new GestureDetector.OnGestureListener() {
    @Override
    public boolean onDown(MotionEvent motionEvent) {
      return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // At the first slot, a swipe right of more than 20 px opens the previous category; at the
      // last slot, a swipe left opens the next one. slideStickerClassify ignores indexes outside
      // the list, and the method returns false so the fling is not marked handled.
      if (e1 != null && e2 != null) {
        if (maskPosition == 0 && e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 0) {

          slideStickerClassify(stickerClassifyPosition - 1);

        }
        if (maskPosition == maskAdapter.getItemCount() - 1 && e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 0) {
          slideStickerClassify(stickerClassifyPosition + 1);
        }
      }

      return false;
    }
  };

  /**
   * Centring the category starts the classify listener, which swaps the sticker list; the log
   * reads the label at the same index.
   */
  private void slideStickerClassify(int index) {
    if (index >= 0 && index < stickerClassifyAdapter.getItemCount()) {
      mStickerClassifyRecycleView.centerItem(index);
      try {
        JSONObject params = new JSONObject();
        params.put("sticker_tag", classifyNames.get(index));
        params.put("action", "slide_sticker");
        EventLogger.logEventWithParams("camera_select_sticker_tag", params);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Video caps recording at 10 s and GIF at 5 s; photo keeps the last cap set. GIF animates to the
   * square layout but leaves previewMode as it was, so switching back to video or photo restores
   * it.
   */
  private void switchMediaTab(int index) {
    if (index == 0) {
      mediaMode = 0;
      animatePreviewModeChange(previewMode);
      mRecordButton.setMaxRecordMilliSecond(10000);
      EventLogger.logEventWithStringParam("camera_switch_media_tab", "type", "video");
    } else if (index == 1) {
      mediaMode = 1;
      animatePreviewModeChange(previewMode);
      EventLogger.logEventWithStringParam("camera_switch_media_tab", "type", "photo");
    } else if (index == 2) {
      mediaMode = 2;
      animatePreviewModeChange(2);
      mRecordButton.setMaxRecordMilliSecond(5000);
      EventLogger.logEventWithStringParam("camera_switch_media_tab", "type", "gif");
    }
  }

  /**
   * Returns the top and bottom shelter translations for a mode and, as a side effect, sets mask
   * and control rotation: upright in square mode, the device angle in modes 0 and 1, unchanged
   * otherwise.
   */
  private float[] computeShelterOffsets(int mode) {
    float[] result = new float[2];
    float bottomShelterTransY = 0;

    int screenWidth = UIUtils.getScreenWidth(getContext());
    int screenHeight = UIUtils.getScreenHeight(getContext());
    int windowHeight = ScreenInfo.getNavigationBarSize(getContext()).y + screenHeight;
    // the square mode keeps the top shelter below the 58dp top bar
    float topShelterTransY = UIUtils.dip2Px(getContext(), 58.0f);

    switch (mode) {
      case 0:
        refreshMaskItem(orientationDegrees, -1);
        rotateControls(orientationDegrees, false);
        topShelterTransY = 0;
        break;
      case 1:
        refreshMaskItem(orientationDegrees, -1);
        rotateControls(orientationDegrees, false);
        // 3:4 mode lifts the bottom shelter so the area below the top edge is width * 4 / 3 tall.
        // With a 1080 px width and a 2160 px window, 1080 / 3 * 4 = 1440, which gives -720.
        bottomShelterTransY = -(windowHeight - screenWidth / 3 * 4);
        topShelterTransY = 0;
        break;
      case 2:
        refreshMaskItem(0, -1);
        rotateControls(0, false);
        // Square mode leaves a width-tall area under the 58 dp bar. With 1080 and 2160 and a 174
        // px bar, the bottom moves by -(2160 - 1080 - 174) = -906.
        bottomShelterTransY = -(windowHeight - screenWidth - topShelterTransY);
        break;
      default:
        topShelterTransY = 0;
        break;
    }
    result[0] = topShelterTransY;
    result[1] = bottomShelterTransY;
    return result;
  }

  /**
   * Modes 0 and 3 use white. The others use a light grey while the sticker panel is open in photo
   * mode and a dark grey otherwise.
   */
  private void updateRecordButtonTheme(int mode) {
    if (mode == 0 || mode == 3) {
      mRecordButton.setColorTheme(Color.WHITE, true);
    } else {
      mRecordButton.setColorTheme(
          maskPanelOpen && mediaMode == 1
          ? Color.parseColor("#e6e6e6") : Color.parseColor("#4c4c4c"), false);
    }
  }

  /**
   * Jumps straight to a mode's layout. The preview frame moves to the midpoint of the two shelter
   * offsets, so with 0 and -720 it shifts up 360 px; the capture code reads this translation to
   * find the rows to crop.
   */
  private void applyPreviewMode(final int mode) {
    float[] data = computeShelterOffsets(mode);
    mTopShelter.setTranslationY(data[0]);
    mBottomShelter.setTranslationY(data[1]);
    mPreviewFrameLayout.setTranslationY((data[0] + data[1]) / 2);
    updateChromeForMode(mode, true, true);
  }

  /**
   * Animates the shelters and preview frame to a mode's offsets over 300 ms, hiding controls
   * during the move and restyling them at the end.
   */
  private void animatePreviewModeChange(final int mode) {
    Animator.AnimatorListener listener = new Animator.AnimatorListener() {
      boolean isPhotoModeSet = false;

      @Override public void onAnimationStart(Animator animation) {
        Logger.d(TAG, "onAnimationStart");
        // setPhotoMode's result decides the blur: when it is true, the blur stays up at the end
        // and onFirstFrame removes it once the renderer draws again.
        updateChromeForMode(mode, false, false);
        mBlurImage.setVisibility(View.VISIBLE);
        if (camera != null) {
          isPhotoModeSet = camera.setPhotoMode(mediaMode == 1);
        }
      }

      @Override public void onAnimationEnd(Animator animation) {
        Logger.d(TAG, "onAnimationEnd");
        if (getActivity() == null || getActivity().isFinishing()) {
          return;
        }
        updateChromeForMode(mode, true, true);
        if (!isPhotoModeSet) {
          mBlurImage.setVisibility(View.GONE);
        }
      }

      @Override public void onAnimationCancel(Animator animation) {

      }

      @Override public void onAnimationRepeat(Animator animation) {

      }
    };
    AnimatorSet set = new AnimatorSet();
    set.addListener(listener);
    float[] data = computeShelterOffsets(mode);
    set.playTogether(
        ObjectAnimator.ofFloat(mTopShelter, "translationY",
            mTopShelter.getTranslationY(), data[0]).setDuration(300),
        ObjectAnimator.ofFloat(mBottomShelter, "translationY",
            mBottomShelter.getTranslationY(), data[1]).setDuration(300),
        ObjectAnimator.ofFloat(mPreviewFrameLayout, "translationY",
            mPreviewFrameLayout.getTranslationY(), (data[0] + data[1]) / 2).setDuration(300)
    );
    // The big gallery button jumps to the new frame midpoint at once, without animation.
    mBigGalleryButton.setTranslationY((data[0] + data[1]) / 2);
    // Before the shelters move, the current frame is blurred into mBlurImage to hide the switch.
    // The animation starts only after that frame arrives.
    // this capture replaces a pending photo capture, which then never comes
    isTakingPhoto = false;
    camera.requestFrameCapture(new CameraRenderer.FrameCaptureListener() {
      @Override public void onFrameCaptured(final ByteBuffer data, final int width, final int height) {
        mainHandler.post(new Runnable() {
          @Override public void run() {
            // The captured RGBA buffer fills a bitmap of the frame size. The animator set starts
            // only here, once the blurred frame is in place.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            data.position(0);
            bmp.copyPixelsFromBuffer(data);

            Blurry.with(getContext())
                .radius(8)
                .from(bmp)
                .into(mBlurImage);
            set.start();
          }
        });
      }
    });
  }

  /**
   * With themeChange, it recolours icons, lists and panels for the mode and sets the record button
   * type from mediaMode. Visibility is updated on every call.
   */
  private void updateChromeForMode(int mode, boolean moreEnabled, boolean themeChange) {
    if (themeChange) {
      switch (mode) {
        // Full screen (0) and the 1:2 capture mode (3) use white icons and a black panel
        // background.
        case 0:
        case 3:
          mChangePreviewSize.setImageResource(R.mipmap.size_9_16);
          mMore.setImageResource(R.drawable.ic_more_white);
          mReverse.setImageResource(R.drawable.ic_flip_white);
          if (TextUtils.isEmpty(GalleryManager.getInstance().getLatestMediaPath())) {
            mGalleryImage.setImageResource(R.drawable.icon_noalbum_white);
          }
          maskAdapter.setIconResources(R.drawable.mask_more_white_left,
              R.drawable.mask_more_white_right);
          stickerClassifyAdapter.setTextColor(Color.WHITE);
          featureAdapter.setTextColor(Color.WHITE);
          mSceneFilterText.setTextColor(Color.WHITE);
          mIntensitySeekBar.setTextColor(Color.parseColor("#e6e6e6"));
          mFilterSeekBar.setTextColor(Color.parseColor("#e6e6e6"));
          mMaskImageView.setImageResource(R.drawable.icon_bigcat_normal_white);
          mFeatureIndicatorPoint.setImageResource(R.drawable.shape_white_indicator);
          mMaskClassifyIndicatorPoint.setImageResource(R.drawable.shape_white_indicator);
          updateRecordButtonTheme(mode);
          mContrast.setImageResource(R.drawable.ic_contrast_white);
          mReset.setImageResource(R.drawable.ic_reset_white);
          mMaskSelectorPanel.setBackground(getResources().getDrawable(R.drawable.shape_black_bg));
          mBeautySelectorPanel.setBackground(getResources().getDrawable(R.drawable.shape_black_bg));
          beautyAdapter.setAlternateMode(false);

          break;
        // 3:4 keeps white top icons but uses dark list text, transparent panels and the beauty
        // tabs' alternate (black-icon) set.
        case 1:
          mChangePreviewSize.setImageResource(R.mipmap.size_3_4);
          mMore.setImageResource(R.drawable.ic_more_white);
          mReverse.setImageResource(R.drawable.ic_flip_white);
          if (TextUtils.isEmpty(GalleryManager.getInstance().getLatestMediaPath())) {
            mGalleryImage.setImageResource(R.drawable.icon_noalbum_white);
          }
          maskAdapter.setIconResources(R.drawable.mask_more_gray_left,
              R.drawable.mask_more_gray_right);
          stickerClassifyAdapter.setTextColor(Color.parseColor("#333333"));
          featureAdapter.setTextColor(Color.parseColor("#333333"));
          mSceneFilterText.setTextColor(Color.BLACK);
          mIntensitySeekBar.setTextColor(Color.parseColor("#333333"));
          mFilterSeekBar.setTextColor(Color.parseColor("#e6e6e6"));
          mMaskImageView.setImageResource(R.drawable.icon_bigcat_normal_black);
          mFeatureIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);
          mMaskClassifyIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);
          updateRecordButtonTheme(mode);
          mContrast.setImageResource(R.drawable.ic_contrast_white);
          mReset.setImageResource(R.drawable.ic_reset_white);
          mMaskSelectorPanel.setBackgroundColor(Color.TRANSPARENT);
          mBeautySelectorPanel.setBackgroundColor(Color.TRANSPARENT);
          beautyAdapter.setAlternateMode(true);
          break;
        // Square mode switches the top icons, compare and reset buttons to their black versions as
        // well.
        case 2:
          mChangePreviewSize.setImageResource(R.mipmap.size_1_1);
          mMore.setImageResource(R.drawable.ic_more_black);
          mReverse.setImageResource(R.drawable.ic_flip_black);
          if (TextUtils.isEmpty(GalleryManager.getInstance().getLatestMediaPath())) {
            mGalleryImage.setImageResource(R.drawable.icon_noalbum_black);
          }
          maskAdapter.setIconResources(R.drawable.mask_more_gray_left,
              R.drawable.mask_more_gray_right);
          stickerClassifyAdapter.setTextColor(Color.parseColor("#333333"));
          featureAdapter.setTextColor(Color.parseColor("#333333"));
          mSceneFilterText.setTextColor(Color.BLACK);
          mIntensitySeekBar.setTextColor(Color.parseColor("#333333"));
          mFilterSeekBar.setTextColor(Color.parseColor("#333333"));
          mMaskImageView.setImageResource(R.drawable.icon_bigcat_normal_black);
          mFeatureIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);
          mMaskClassifyIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);
          updateRecordButtonTheme(mode);
          mContrast.setImageResource(R.drawable.ic_contrast_black);
          mReset.setImageResource(R.drawable.ic_reset_black);
          mMaskSelectorPanel.setBackgroundColor(Color.TRANSPARENT);
          mBeautySelectorPanel.setBackgroundColor(Color.TRANSPARENT);
          beautyAdapter.setAlternateMode(true);
          break;
        default:
          break;
      }
      // on a screen too short for the bottom shelter to reach the tabs, they stay light over the preview
      mFeatureRecycleView.post(() -> {
        if (mFeatureRecycleView.getY() + mFeatureRecycleView.getHeight() / 2 < mBottomShelter.getY()) {
          featureAdapter.setTextColor(Color.WHITE);
        }
      });

      // Scene icons follow the portrait flag that getSceneIconRes derives for the new mode.
      int drawableId = getSceneIconRes((Scene) mBeautyImageView.getTag());
      mBeautyImageView.setImageResource(drawableId);
      mSceneFilterImage.setImageResource(drawableId);
      updateContrastOffset(mode);

      // Button type equals mediaMode: 0 video, 1 photo, 2 GIF.
      if (mediaMode == 2) {
        mRecordButton.setButtonType(2);
      } else if (mediaMode == 0) {
        mRecordButton.setButtonType(0);
      } else {
        mRecordButton.setButtonType(1);
      }
    }

    // With moreEnabled false (during animations and recording) the controls hide, while the record
    // button stays as long as isRecording is set. Each panel shows only if its open flag is set.
    mChangePreviewSizeRootView.setVisibility(
        mediaMode == 2 ? View.GONE : View.VISIBLE);
    mMore.setVisibility(moreEnabled ? View.VISIBLE : View.GONE);
    mReverse.setVisibility(moreEnabled ? View.VISIBLE : View.GONE);
    mGalleryBtn.setVisibility(moreEnabled ? View.VISIBLE : View.GONE);
    mGalleryNumberText.setVisibility(moreEnabled
        && appPrefs.getUnreadMediaNumber() > 0 ? View.VISIBLE : View.GONE);
    mContrast.setVisibility(moreEnabled ? View.VISIBLE : View.INVISIBLE);
    mRecordButton.setVisibility(moreEnabled || isRecording ? View.VISIBLE : View.INVISIBLE);

    mFeatureIndicatorPoint.setVisibility(moreEnabled && !maskPanelOpen
        ? View.VISIBLE : View.INVISIBLE);
    maskBeautyContainer.setVisibility(moreEnabled && !maskPanelOpen
        ? View.VISIBLE : View.INVISIBLE);
    mFeatureRecycleView.setVisibility(moreEnabled && !maskPanelOpen
        ? View.VISIBLE : View.INVISIBLE);
    mMaskSelectorPanel.setVisibility(moreEnabled && maskPanelOpen
        ? View.VISIBLE : View.INVISIBLE);
    mBeautySelectorPanel.setVisibility(moreEnabled && beautyPanelOpen
        ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Only 3:4 mode moves the compare button: 160 dp minus the height the bottom shelter rose. At
   * density 3 with 1080 x 2160 that is 480 - (2160 - 1440) = -240.
   */
  private void updateContrastOffset(int mode) {
    int contrastTransY = 0;
    if (mode == 1) {
      contrastTransY = (int) UIUtils.dip2Px(getContext(), 160f) - (screenHeight - screenWidth / 3 * 4);
    }
    mContrast.setTranslationY(contrastTransY);
  }

  /**
   * Starts the sensors and renderer and registers the connectivity receiver; onPause undoes each
   * of these.
   */
  @Override public void onResume() {
    Logger.d(TAG, "onResume>>");
    super.onResume();

    accelerometer.start();
    camera.resume();
    if (mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
      mStickerClassifyRecycleView.snapToCenter();
    }
    mFlashRootView.setAlpha(flashOn ? 1 : 0.5f);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    getActivity().registerReceiver(connectivityReceiver, intentFilter);

    // The listener is enabled only when the device can report orientation.
    if (orientationListener.canDetectOrientation()) {
      orientationListener.enable();
    } else {
      orientationListener.disable();
    }

    // Report the last launching event
    if (appPrefs.getAppUsedNum() == 1) {
      // On the first use, the time since the first launch is logged. Later, a pending launch time
      // is logged once and reset to -1, so resumes within the same launch do not repeat it.
      EventLogger.logEventWithIntParam("first_launch", "first_launch_time",
          (int) (System.currentTimeMillis() - appPrefs.getFirstLaunchTime()));
    } else if (appPrefs.getCurrentLaunchTime() != -1L) {
      JSONObject params = new JSONObject();
      try {
        params.put("resolution", screenWidth + "x" + screenHeight);
        params.put("launch_time",
            (int) (System.currentTimeMillis() - appPrefs.getCurrentLaunchTime()));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      EventLogger.logEventWithParams("launch", params);
      appPrefs.setCurrentLaunchTime(-1L);
    }

    // The beauty badge shows from the second use on until the beauty button is clicked; the
    // sticker dot shows until the sticker button is clicked.
    mMaskNewBeautyImageView.setVisibility((appPrefs.getAppUsedNum() > 1 &&
        !appPrefs.hasClickedBeauty()) ? View.VISIBLE : View.GONE);
    mMaskRedPointImageView.setVisibility(appPrefs.hasClickedMask() ? View.GONE : View.VISIBLE);
    refreshGalleryThumb();
    clearPendingState();
    EyeUApplication.getInstance().reportColdStartUi();
    reportWarmStart();
    Logger.d(TAG, "onResume<<");
  }

  /**
   * Logs once per instance, and only while the application's lab flag is set (onDestroy sets it).
   * Costs outside 0..20000 ms are dropped.
   */
  private void reportWarmStart() {
    if (!EyeUApplication.getInstance().getLabFlag() || warmStartReported) {
      return;
    }
    long warmLaunchCost = SystemClock.elapsedRealtime() - launchTime;
    if (warmLaunchCost > 0 && warmLaunchCost < 20000) {
      AppLogHelper.onEvent("warm_start_ui_ready", "duration", (int) warmLaunchCost);
    }
    warmStartReported = true;
  }

  /**
   * popNum is read before the increment, so a stored count of 1 logs "one" and any other count
   * logs "two".
   */
  private void maybePromptPraise() {
    if (canPraise && !hasPraised && appPrefs != null &&
        appPrefs.shouldShowScoreWindow()) {
      showPraiseDialog();
      hasPraised = true;
      appPrefs.setLastPopScoreWindowTime(System.currentTimeMillis());
      int popNum = appPrefs.getPopScoreWindowNum();
      appPrefs.setPopScoreWindowNum(popNum + 1);
      EventLogger.logEventWithStringParam("praise", "trigger", popNum == 1 ? "one" : "two");
    }
  }

  /**
   * Shows the latest gallery item as the thumb image, or the empty album icon.
   */
  private void refreshGalleryThumb() {
    final String uri = GalleryManager.getInstance().getLatestMediaPath();
    if (!TextUtils.isEmpty(uri)) {
      ImageLoader.with(getContext())
          .load(uri)
          .dontAnimate()
          .centerCrop()
          .into(mGalleryImage);
    } else {
      // With no media, the unread count is reset to 0 and the empty-album icon is the black one in
      // square mode and the white one otherwise.
      appPrefs.setUnreadMediaNumber(0);
      if (previewMode == 2) {
        mGalleryImage.setImageResource(R.drawable.icon_noalbum_black);
        mGalleryBorder.setVisibility(View.GONE);
      } else {
        mGalleryImage.setImageResource(R.drawable.icon_noalbum_white);
        mGalleryBorder.setVisibility(View.GONE);
      }
    }

    refreshGalleryCount();
  }

  private void refreshGalleryCount() {
    int count = appPrefs.getUnreadMediaNumber();
    if (count > 0) {
      mGalleryNumberText.setText(String.valueOf(count));
      mGalleryNumberText.setVisibility(View.VISIBLE);
    } else {
      mGalleryNumberText.setVisibility(View.GONE);
    }
  }

  /**
   * Closes the topmost layer first (popup, rating window, beauty panel, sticker panel, then a
   * running recording) and finishes the activity only when none applies. It returns true in every
   * case.
   */
  public boolean onBackPressed() {
    if (mPopMore != null && mPopMore.getVisibility() == View.VISIBLE) {
      hideMorePopup();
    } else if (praisePopup != null && praisePopup.isShowing()) {
      dismissPraiseDialog();
    } else if (mBeautySelectorPanel != null &&
        mBeautySelectorPanel.getVisibility() == View.VISIBLE) {
      hideBeautyPanel();
    } else if (mMaskSelectorPanel != null &&
        mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
      hideMaskPanel();
    } else if (isRecording) {
      mRecordButton.stopRecord();
    } else {
      getActivity().finish();
    }
    return true;
  }

  /**
   * Cancels a capture still waiting out the flash delay and clears the busy flag, saves
   * preferences, and stops any recording before pausing the renderer.
   */
  @Override public void onPause() {
    super.onPause();
    Logger.d(TAG, "onPause");
    mainHandler.removeCallbacks(takePhotoRunnable);
    isTakingPhoto = false;
    savePreferences();
    mRecordButton.stopRecord();
    accelerometer.stop();
    camera.pause();
    getActivity().unregisterReceiver(connectivityReceiver);
  }

  /**
   * Logs the session's settings and permission states as analytics events; a JSON failure skips
   * whatever is left.
   */
  @Override public void onStop() {
    super.onStop();

    try {
      JSONObject params = new JSONObject();
      params.put("camera_direction", isFrontCamera ? "front" : "rear");
      params.put("scanned_scene_num", appPrefs.getScannedSceneSet().size());
      params.put("aspect_ratio", AspectRatioUtils.getName(previewMode));
      params.put("flash_on", flashOn ? "on" : "off");
      params.put("beauty_filter", TextUtils.isEmpty(AppSettings.getInstance().getUserLikeFilterName()) ?
          "none" : AppSettings.getInstance().getUserLikeFilterName());

      // Each 0..1 value becomes a 0..10 level: 0.75 gives 75 / 10 = 7. Nose length is negated back
      // to the bar's sign first.
      int smoothLevel = (int) (appPrefs.getBeautySmoothValue() * 100) / 10;
      int toneLevel = (int) (appPrefs.getBeautyWhitenValue() * 100) / 10;
      int faceSlimLevel = (int) (appPrefs.getReshapeFaceValue() * 100) / 10;
      int bigEyeLevel = (int) (appPrefs.getReshapeEyeValue() * 100) / 10;
      int eyeCornerLevel = (int) (appPrefs.getReshapeCanthusValue() * 100) / 10;
      int noseNarrowLevel = (int) (appPrefs.getReshapeNoseWidthValue() * 100) / 10;
      int noseLengthLevel = (int) (-appPrefs.getReshapeNoseHeightValue() * 100) / 10;

      params.put("beauty_smooth_level", smoothLevel);
      params.put("beauty_tone_level", toneLevel);
      params.put("beauty_eye_big_level", bigEyeLevel);
      params.put("beauty_face_slim_level", faceSlimLevel);
      params.put("beauty_eye_corner_level", eyeCornerLevel);
      params.put("beauty_nose_narrow_level", noseNarrowLevel);
      params.put("beauty_nose_long_level", noseLengthLevel);

      EventLogger.logEventWithParams("user_setting", params);

      if (beautyStartTime != -1L) {
        long value = System.currentTimeMillis() - beautyStartTime;
        EventLogger.logEventWithIntParam("beauty", "total_duration", (int) (value / 1000f));
      }
      if (stickerStartTime != -1L) {
        long value = System.currentTimeMillis() - stickerStartTime;
        EventLogger.logEventWithIntParam("sticker", "total_duration", (int) (value / 1000f));
      }

      JSONObject accessParam = new JSONObject();
      accessParam.put("notification", String.valueOf(
          PermissionUtils.areNotificationsEnabled(getContext().getApplicationContext())));
      accessParam.put("camera", String.valueOf(PermissionUtils.hasCamera()));
      accessParam.put("records", String.valueOf(PermissionUtils.hasAudio()));
      accessParam.put("album", String.valueOf(
          PermissionUtils.hasStoragePermission(getContext().getApplicationContext())));
      accessParam.put("location", String.valueOf(
          PermissionUtils.hasLocation(getContext().getApplicationContext())));
      EventLogger.logEventWithParams("access", accessParam);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Releases the worker thread, renderer and downloads, detaches the sticker listener, cancels a
   * pending sticker load, and saves the last person type.
   */
  @Override public void onDestroy() {
    super.onDestroy();

    Logger.d(TAG, "onDestroy");
    workerThread.quit();
    camera.release();
    downloadManager.release();
    appPrefs.clearStickerListener(this);
    orientationListener.disable();

    if (stickerLoadTask != null) stickerLoadTask.cancel(true);

    AppSettings.getInstance().setLastPersonType(lastPersonType);
    EyeUApplication.getInstance().setLabFlag(true);
  }

  /**
   * Cloud sticker data changed, so the groups are rebuilt by a new load task.
   */
  @Override public void onUpdateCloudFileEvent() {
    Logger.d(TAG, "onUpdateCloudFileEvent");
    // re-load sticker groups
    stickerLoadTask = new StickerLoadTask(this);
    stickerLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.d(TAG, "onActivityResult request=" + requestCode + ", result=" + resultCode);
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The sticker list centres one cell at a time; the centred position becomes maskPosition and is
   * applied through selectMaskItem.
   */
  private void initMaskRecycler() {
    Logger.d(TAG, "initMaskRecycleView");
    maskLayoutManager = new SpeedyLinearLayoutManager(getContext(),
        LinearLayoutManager.HORIZONTAL, false);
    mMaskRecyclerView.setup(halfScreenWidth, maskLayoutManager,
        new AutoHorizontalCenterRecycleView.CenterListener() {
          @Override public void onItemCentered(int position) {
            Logger.d(TAG, "mask onScrollToCenter...");
            maskPosition = position;
            selectMaskItem(maskPosition);

            // camera_preview is logged only when the centred sticker differs from the last one
            // logged. A category index out of range is caught, so the event still goes out without
            // the tag.
            if (!effectConfig.sticker.name.equals(lastStickerName)) {
              JSONObject params = new JSONObject();
              try {
                params.put("sticker_name",
                    TextUtils.isEmpty(effectConfig.sticker.name) ? "none"
                        : effectConfig.sticker.name);
                params.put("sticker_tag",
                    classifyKeys.get(stickerClassifyPosition));
                params.put("sticker_position", maskPosition);
                params.put("filter_name",
                    TextUtils.isEmpty(effectConfig.filter.name) ? "none"
                        : effectConfig.filter.name);
                params.put("filter_position", filterPosition);
                params.put("source", "sticker");
              } catch (JSONException e) {
                e.printStackTrace();
              } catch (IndexOutOfBoundsException e1) {
                e1.printStackTrace();
              }
              EventLogger.logEventWithParams("camera_preview", params);
              lastStickerName = effectConfig.sticker.name;
            }
          }

          @Override public void onListScrolled(int dx, int dy) {

          }
        });
    // Pads both ends by half the screen with no gap between cells, so the first and last cells can
    // reach the centre.
    mMaskRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
          outRect.left = halfScreenWidth;
        } else {
          outRect.left = 0;
        }
        outRect.bottom = 0;
        outRect.top = 0;
        if (position == parent.getAdapter().getItemCount() - 1) {
          outRect.right = halfScreenWidth;
        } else {
          outRect.right = 0;
        }
      }
    });
    // Tapping the centred sticker takes a shot; tapping another one scrolls it to the middle by
    // its distance from the centre.
    maskAdapter = new StickerAdapter(getContext(), (position, centerX) -> {
      if (maskPosition == position) {
        mRecordButton.shoot();
      } else {
        mMaskRecyclerView.smoothScrollBy(centerX - halfScreenWidth, 0);
      }
    });
    mMaskRecyclerView.setAdapter(maskAdapter);

    final GestureDetector gestureDetector =
        new GestureDetector(getContext(), maskGestureListener);
    // Feeds every touch to maskGestureListener, whose flings at the ends change the category.
    mMaskRecyclerView.setOnTouchListener((View v, MotionEvent event) -> {
      return (gestureDetector.onTouchEvent(event));
    });
    mMaskRecyclerView.setVisibility(View.VISIBLE);

    // Fills the list with the current category, which is empty until the load task swaps in the
    // groups.
    refreshStickerList(stickerClassifyPosition);
    maskAdapter.notifyDataSetChanged();
  }

  /**
   * Switches the camera, resets the filter to Original (index 0), and turns beauty on if the front
   * camera is now active; switching to the rear camera leaves the renderer's beauty state as it
   * was.
   */
  private void toggleCamera() {
    camera.switchCamera();

    if (!appPrefs.hasUsedRearCamera()) {
      appPrefs.setHasUsedRearCamera(true);
    }
    isFrontCamera = !isFrontCamera;

    filterPosition = 0;
    mFilterRecycleView.scrollToPosition(filterPosition);
    filterAdapter.setSelectedIndex(filterPosition);

    applyFilter(filterPosition);

    if (isFrontCamera) {
      mGlSurfaceView.queueEvent(() -> {
        camera.setBeautyEnabled(true);
      });
    }
  }

  /**
   * One listener for the top and bottom controls, dispatched on which view was clicked.
   */
  private View.OnClickListener bottomClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (v == mMore) {
        if (mPopMore.getVisibility() == View.VISIBLE) {
          hideMorePopup();
          EventLogger.logEventWithStringParam("camera_click_setting", "mode", "hide");
        } else {
          hideBeautyPanel();
          showMorePopup();
          EventLogger.logEventWithStringParam("camera_click_setting", "mode", "show");
        }
      } else if (v == mFlashRootView) {
        flashOn = !flashOn;
        mFlashRootView.setAlpha(flashOn ? 1 : 0.5f);
        AppLogHelper.onEvent("camera_click_flash", "mode", flashOn ? "on" : "off");
      } else if (v == mSettingRootView) {
        hideMorePopup();
        Intent intent = new Intent(getContext(), SimpleSettingsActivity.class);
        startActivity(intent);
      } else if (v == mChangePreviewSizeRootView) {
        // Cycles 0, 1, 2: 2 + 1 = 3 and 3 % 3 = 0 returns to full screen, while a value of 3 left
        // by a capture becomes 4 % 3 = 1.
        previewMode += 1;
        previewMode %= 3;
        animatePreviewModeChange(previewMode);
        AppLogHelper.onEvent("camera_change_aspect_ratio", "aspect_ratio",
            AspectRatioUtils.getName(previewMode));
      } else if (v == mReverse) {
        hideBeautyPanel();
        hideMorePopup();
        toggleCamera();
        AppLogHelper.onEvent("camera_flip_camera", "camera_direction",
            camera.isFrontFacing() ? "front" : "rear");
      } else if (v == mTopShelter || v == mBottomShelter) {
        hideMorePopup();
        hideBeautyPanel();
        hideMaskPanel();
      }
    }
  };

  /**
   * Passes the detected gender to the sticker adapter as its style index.
   */
  private void selectMask(int styleIndex) {
      maskAdapter.setStyleIndex(styleIndex);
  }

  /**
   * Tabs are ordered video, photo, GIF, so the centred position equals the mediaMode that
   * switchMediaTab sets. Re-centring the same tab does nothing.
   */
  private void initFeatureRecycler() {
    featureLayoutManager = new LinearLayoutManager(getContext(),
        LinearLayoutManager.HORIZONTAL, false);
    mFeatureRecycleView.setup(
        halfScreenWidth, featureLayoutManager,
        new AutoHorizontalCenterRecycleView.CenterListener() {
          @Override public void onItemCentered(int position) {
            featureAdapter.setSelectedPosition(position);
            if (position != featurePosition) {
              switchMediaTab(position);
              featurePosition = position;
            }
          }

          @Override public void onListScrolled(int dx, int dy) {

          }
        });
    final List<String> categoryNames = new ArrayList<>();
    categoryNames.add(getString(R.string.take_recorder));
    categoryNames.add(getString(R.string.take_photo));
    categoryNames.add(getString(R.string.take_GIF));
    featureAdapter = new TextOptionAdapter(getContext(), categoryNames,
        new TextOptionAdapter.ItemClickListener() {
          @Override public void onItemClick(int position, int targetPosition) {
            mFeatureRecycleView.smoothScrollBy(targetPosition - halfScreenWidth, 0);
          }
        });
    featureAdapter.setTextSize(13);
    featureAdapter.setTextColor(Color.WHITE);
    featureAdapter.setFixedHeight((int) UIUtils.dip2Px(getContext(), 30));
    mFeatureRecycleView.setAdapter(featureAdapter);
    mFeatureRecycleView.addItemDecoration(new CenterPaddingDecoration());
  }

  /**
   * Centring a category swaps the sticker list to that group and resets the rotation state for it.
   */
  private void initStickerClassifyRecycler() {
    stickerClassifyLayoutManager = new LinearLayoutManager(getContext(),
        LinearLayoutManager.HORIZONTAL, false);
    mStickerClassifyRecycleView.setup(halfScreenWidth, stickerClassifyLayoutManager,
        new AutoHorizontalCenterRecycleView.CenterListener() {
          @Override public void onItemCentered(int position) {
            Logger.d(TAG, "stickerClassify onScrollToCenter..." + position);
            stickerClassifyAdapter.setSelectedPosition(position);
            // Centring caused by recordStickerHistory inserting the history category is ignored
            // here.
            if (isUpdatingStickers) return;
            if (stickerClassifyPosition != position) {
              stickerClassifyPosition = position;
              refreshStickerList(stickerClassifyPosition);
              // The square layout and GIF mode keep cells upright.
              if (previewMode == 2 || mediaMode == 2) {
                maskAdapter.setRotationState(0,
                    stickerClassifyPosition, stickerClassifyAdapter.getItemCount());
              } else {
                maskAdapter.setRotationState(orientationDegrees,
                    stickerClassifyPosition, stickerClassifyAdapter.getItemCount());
              }
              maskAdapter.notifyDataSetChanged();

              // With the panel open, the first sticker with a name is centred, which skips the
              // leading placeholder of every category after the first.
              if (mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
                maskPosition = 0;
                for (int i = 0; i < maskAdapter.getStickers().size(); i++) {
                  if (!StringUtils.isEmpty(maskAdapter.getStickers().get(i).name)) {
                    maskPosition = i;
                    break;
                  }
                }
                centerMaskItem(maskPosition);
                mMaskRecyclerView.smoothScrollBy(1, 0);
                selectMaskItem(maskPosition);
              }
            } else {
              // Re-centring the same category just re-snaps the sticker list.
              resetMaskScroll();
            }
          }

          @Override public void onListScrolled(int dx, int dy) {

          }
        });
    // The adapter starts with the empty name list; StickerLoadTask gives it the loaded names.
    stickerClassifyAdapter = new TextOptionAdapter(getContext(), classifyNames,
        new TextOptionAdapter.ItemClickListener() {
          @Override public void onItemClick(int position, int targetPosition) {
            mStickerClassifyRecycleView.smoothScrollBy(targetPosition - halfScreenWidth, 0);
          }
        });
    stickerClassifyAdapter.setTextSize(13);
    stickerClassifyAdapter.setTextColor(Color.WHITE);
    stickerClassifyAdapter.setFixedHeight((int) UIUtils.dip2Px(getContext(), 30));
    mStickerClassifyRecycleView.setAdapter(stickerClassifyAdapter);
    mStickerClassifyRecycleView.addItemDecoration(new CenterPaddingDecoration());
  }

  /**
   * Builds the filter list with Original first, followed by the mood filters until a scene
   * replaces them.
   */
  private void initFilterRecycler() {
    filterLayoutManager = new LinearLayoutManager(getContext(),
        LinearLayoutManager.HORIZONTAL, false);
    mFilterRecycleView.setLayoutManager(filterLayoutManager);

    List<FilterAdapter.FilterItem> filterItems = new ArrayList<FilterAdapter.FilterItem>();
    filterItems.add(new FilterAdapter.FilterItem("Original", R.drawable.bg_no_filter_white));
    // 情绪滤镜
    for (int i = 0; i < FilterManager.MOOD_FILTER_ICON_IDS.length; i++) {
      filterItems.add(new FilterAdapter.FilterItem(FilterManager.MOOD_FILTER_NAMES[i],
          FilterManager.MOOD_FILTER_ICON_IDS[i]));
    }

    // A tap scrolls the item into place, selects and applies it, and toggles the strength bar,
    // which shows only for a filter other than Original with the panel open.
    filterAdapter = new FilterAdapter(getContext(), currentScene, filterItems, (position, scrollDistance) -> {
      mFilterRecycleView.smoothScrollBy(scrollDistance, 0);
      filterAdapter.setSelectedIndex(position);
      filterPosition = position;

      if (mBeautySelectorPanel.getVisibility() == View.VISIBLE &&
          filterPosition != 0) {
        mFilterSeekBar.setVisibility(View.VISIBLE);
      } else {
        mFilterSeekBar.setVisibility(View.GONE);
      }

      applyFilter(position);

      // A filter with a non-empty name dismisses the scene badge and any tip and shows the name
      // for 1 s.
      if (!StringUtils.isEmpty(effectConfig.filter.name)) {
        if (mSceneLayout.getVisibility() == View.VISIBLE && mSceneLayout.getAlpha() > 0) {
          mSceneLayout.removeCallbacks(hideSceneRunnable);
          mSceneLayout.post(hideSceneRunnable);
        }
        if (mTipsTextView.getVisibility() == View.VISIBLE) {
          mTipsTextView.removeCallbacks(hideTipsRunnable);
          mTipsTextView.post(hideTipsRunnable);
        }
        mFilterText.setText(effectConfig.filter.name);
        ViewAnimHelper.animateIn(mFilterText);
        mFilterText.removeCallbacks(hideFilterTextRunnable);
        mFilterText.postDelayed(hideFilterTextRunnable, 1000);
      }
    });
    mFilterRecycleView.setAdapter(filterAdapter);

    // Gaps of 8 dp between items (4 dp on each side) and 16 dp at both ends and above and below.
    mFilterRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
      int padding = (int) UIUtils.dip2Px(getContext(), 8f);

      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        outRect.top = padding * 2;
        outRect.bottom = padding * 2;
        if (position == 0) {
          outRect.left = padding * 2;
        } else {
          outRect.left = padding / 2;
        }
        if (position == parent.getAdapter().getItemCount() - 1) {
          outRect.right = padding * 2;
        } else {
          outRect.right = padding / 2;
        }
      }
    });
  }


  /**
   * Eight beauty tabs in the order the intensity bar listener and onResetIconClick use: filter,
   * smooth, tone, face slim, big eye, eye corner, nose narrow, nose length.
   */
  private void initBeautyRecycler() {
    beautyLayoutManager = new LinearLayoutManager(getContext(),
        LinearLayoutManager.HORIZONTAL, false);
    mBeautyClassifyRecycleView.setLayoutManager(beautyLayoutManager);

    List<BeautyAdapter.BeautyItem> beautyItems = new ArrayList<BeautyAdapter.BeautyItem>();
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_filter),
        R.drawable.icon_photofilter_white));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_smooth),
        R.drawable.icon_dermabrasion_white));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_white),
        R.drawable.icon_whitening_white));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_slim),
        R.drawable.icon_thinface_white));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_big),
        R.drawable.icon_bigeyes_white));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_corner),
        R.drawable.icon_cornereyes_white));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_narrow),
        R.drawable.icon_thinnose_white));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_length),
        R.drawable.icon_longnose_white));

    // Tab 0 shows the filter list and hides the intensity bar; every other tab does the reverse.
    beautyAdapter = new BeautyAdapter(getContext(), beautyItems, (position, scrollDistance) -> {
      int value = 0;
      mBeautyClassifyRecycleView.smoothScrollBy(scrollDistance, 0);
      beautyAdapter.setSelectedPosition(position);
      beautyPosition = position;

      if (mBeautySelectorPanel.getVisibility() == View.VISIBLE
          && position == 0 && filterPosition != 0) {
        mFilterSeekBar.setVisibility(View.VISIBLE);
      } else {
        mFilterSeekBar.setVisibility(View.GONE);
      }

      mFilterRecycleView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
      mIntensitySeekBar.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
      if (position == 0) {
        EventLogger.logEvent("camera_click_beauty_filter");
      } else {
        if (position == 1) {
          // The eye corner and nose length bars run -100..100 and the others 0..100. Each bar is
          // loaded from the stored intensity, with nose length negated.
          mIntensitySeekBar.setRange(0, 100);
          value = (int) (smoothIntensity * 100);
          EventLogger.logEvent("camera_click_beauty_smooth");
        } else if (position == 2) {
          mIntensitySeekBar.setRange(0, 100);
          value = (int) (toneIntensity * 100);
          EventLogger.logEvent("camera_click_beauty_tone");
        } else if (position == 3) {
          mIntensitySeekBar.setRange(0, 100);
          value = (int) (faceSlimIntensity * 100);
          EventLogger.logEvent("camera_click_beauty_face_slim");
        } else if (position == 4) {
          mIntensitySeekBar.setRange(0, 100);
          value = (int) (eyeBigIntensity * 100);
          EventLogger.logEvent("camera_click_beauty_eye_big");
        } else if (position == 5) {
          mIntensitySeekBar.setRange(-100, 100);
          value = (int) (eyeCornerIntensity * 100);
          EventLogger.logEvent("camera_click_beauty_eye_corner");
        }  else if (position == 6) {
          mIntensitySeekBar.setRange(0, 100);
          value = (int) (noseNarrowIntensity * 100);
          EventLogger.logEvent("camera_click_beauty_nose_narrow");
        } else if (position == 7) {
          mIntensitySeekBar.setRange(-100, 100);
          value = (int) (-noseLongIntensity * 100);
          EventLogger.logEvent("camera_click_beauty_nose_long");
        }
        mIntensitySeekBar.setProgress(value).invalidate();
      }
    });

    // A second set with black icons is handed to the adapter as alternates; updateChromeForMode
    // selects it in 3:4 and square modes through setAlternateMode(true).
    beautyItems.clear();
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_filter),
        R.drawable.icon_photofilter_black));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_smooth),
        R.drawable.icon_dermabrasion_black));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_white),
        R.drawable.icon_whitening_black));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_slim),
        R.drawable.icon_thinface_black));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_big),
        R.drawable.icon_bigeyes_black));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_corner),
        R.drawable.icon_cornereyes_black));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_narrow),
        R.drawable.icon_thinnose_black));
    beautyItems.add(new BeautyAdapter.BeautyItem(getString(R.string.beauty_length),
        R.drawable.icon_longnose_black));
    beautyAdapter.setAlternateItems(beautyItems);

    mBeautyClassifyRecycleView.setAdapter(beautyAdapter);
  }

  /**
   * Must run before applySyncEffectSettings, which copies these fields into effectConfig.
   */
  private void loadPreferences() {
    flashOn = appPrefs.isFlashOn();
    previewMode = appPrefs.getCameraPreviewSize();
    filterIntensity = appPrefs.getUserLikeFilterStrength();
    smoothIntensity = appPrefs.getBeautySmoothValue();
    toneIntensity = appPrefs.getBeautyWhitenValue();
    faceSlimIntensity = appPrefs.getReshapeFaceValue();
    eyeBigIntensity = appPrefs.getReshapeEyeValue();
    eyeCornerIntensity = appPrefs.getReshapeCanthusValue();
    noseLongIntensity = appPrefs.getReshapeNoseHeightValue();
    noseNarrowIntensity = appPrefs.getReshapeNoseWidthValue();
  }

  /**
   * Called from onPause, so values changed in this session are written at each pause.
   */
  private void savePreferences() {
    appPrefs.setCameraPreviewSize(previewMode);
    appPrefs.setFlashOn(flashOn);
    appPrefs.setUserLikeFilterName(lastFilterName);
    appPrefs.setUserLikeFilterStrength(filterIntensity);
    appPrefs.setBeautySmoothValue(smoothIntensity);
    appPrefs.setBeautyWhitenValue(toneIntensity);
    appPrefs.setReshapeFaceValue(faceSlimIntensity);
    appPrefs.setReshapeEyeValue(eyeBigIntensity);
    appPrefs.setReshapeCanthusValue(eyeCornerIntensity);
    appPrefs.setReshapeNoseHeightValue(noseLongIntensity);
    appPrefs.setReshapeNoseWidthValue(noseNarrowIntensity);
  }

  /**
   * classifyKeys and classifyNames are parallel lists in category order, and stickerGroups maps
   * each key to its stickers padded with placeholder slots. loadStickerGroups replaces all three
   * together on the main thread.
   */
  private List<String> classifyNames = new ArrayList<>();
  private List<String> classifyKeys = new ArrayList<>();
  private HashMap<String, List<Sticker>> stickerGroups = new HashMap<>();
  /**
   * Guards the group load, the history update and refreshStickerList's read of the groups.
   */
  Object stickerLock = new Object();

  /**
   * An index outside classifyKeys leaves the adapter unchanged.
   */
  private void refreshStickerList(int index) {
    synchronized (stickerLock) {
      if (index <= classifyKeys.size() - 1 && index >= 0) {
        String key = classifyKeys.get(index);
        List<Sticker> group = stickerGroups.get(key);
        maskAdapter.setStickers(group, index, classifyNames.size());
      }
    }
  }

  /**
   * True when the database holds at least one cloud sticker file; selectMaskItem prefetches off
   * Wi-Fi only when this is false.
   */
  private boolean hasCloudStickers() {
    CloudFileDao cloudFileDao = DatabaseManager.getInstance().getDao(CloudFileDao.class);
    List<CloudFile> stickers = cloudFileDao.getStickers();
    return stickers != null && !stickers.isEmpty();
  }

  /**
   * Builds the groups in local collections and ends by posting them to the main thread. It runs on
   * the load task's thread.
   */
  private void loadStickerGroups() {
    synchronized (stickerLock) {
      if (isLoadingStickers) return;
      isLoadingStickers = true;
      // The groups, keys and names are built in new collections of the fields' names and swapped
      // in on the main thread below, since the UI reads the fields without the lock.
      final HashMap<String, List<Sticker>> stickerGroups = new HashMap<>();

      CloudFileDao cloudFileDao = DatabaseManager.getInstance().getDao(CloudFileDao.class);
      List<CloudFile> stickers = cloudFileDao.getStickers();

      // With no cloud stickers, the built-in names form a single "hot" group.
      if (stickers == null || stickers.isEmpty()) {
        for (String name : DEFAULT_STICKER_NAMES) {
          List<Sticker> group = stickerGroups.get("hot");
          if (group == null) {
            group = new ArrayList<>();
            stickerGroups.put("hot", group);
          }

          group.add(new Sticker(name));
        }
      } else {
        for (CloudFile file : stickers) {
          Sticker sticker;
          try {
            sticker = new Sticker(file);
          } catch (Exception e) {
            e.printStackTrace();
            sticker = null;
          }
          if (sticker != null) {
            // A sticker tagged with several comma-separated keys is added to each of those groups;
            // one that fails to build from its file is skipped.
            for (String key : file.tag.split(",")) {
              List<Sticker> group = stickerGroups.get(key);
              if (group == null) {
                group = new ArrayList<>();
                stickerGroups.put(key, group);
              }
              group.add(sticker);
            }
          }
        }
      }

      // re-load history item
      StickerHistoryDao stickerHistoryDao = DatabaseManager.getInstance()
          .getDao(StickerHistoryDao.class);
      // The history group comes straight from its table under the key "used_sticker_history".
      if (stickerHistoryDao != null) {
        List<Sticker> history = stickerHistoryDao.getHistory();
        if (history != null) stickerGroups.put("used_sticker_history", history);
      }

      final List<String> classifyKeys = new ArrayList<>();
      final List<String> classifyNames = new ArrayList<>();
      final String[] keys = CommonConstants.CATEGORIES;
      final String[] values = getResources().getStringArray(R.array.classify_arrays);
      // Categories follow the CommonConstants.CATEGORIES order. A key whose group is missing or
      // empty is dropped along with the label at the same index of classify_arrays.
      for (int i = 0; i < keys.length; ++i) {
        List<Sticker> group = stickerGroups.get(keys[i]);
        if (group != null && group.size() > 0) {
          classifyKeys.add(keys[i]);
          classifyNames.add(values[i]);
        }
      }
      // Every group but the last gets a trailing empty Sticker, and every group but the first a
      // leading one. With three categories A, B, C: A = [a..., empty], B = [empty, b..., empty], C
      // = [empty, c...]. selectMaskItem turns centring one of these slots into a category change.
      for (int i = 0; i < classifyKeys.size(); ++i) {
        List<Sticker> group = stickerGroups.get(classifyKeys.get(i));
        if (i < classifyKeys.size() - 1) {
          group.add(new Sticker());
        }
        if (i > 0) {
          group.add(0, new Sticker());
        }
      }
      mainHandler.post(() -> {
        this.stickerGroups = stickerGroups;
        this.classifyKeys = classifyKeys;
        this.classifyNames = classifyNames;
      });

      // Cleared before the posted swap runs, so a new load can start as soon as this one has built
      // its collections.
      isLoadingStickers = false;
    }
  }

  /**
   * Set while recordStickerHistory shifts the category positions, so the classify listener ignores
   * the centring that this causes.
   */
  boolean isUpdatingStickers = false;

  /**
   * Records the applied sticker in the history table and refreshes the history group. Captures
   * without a named sticker record nothing.
   */
  private void recordStickerHistory() {
    synchronized (stickerLock) {
      try {
        // add new used sticker to history
        final StickerHistoryDao stickerHistoryDao = DatabaseManager.getInstance()
            .getDao(StickerHistoryDao.class);
        if (stickerHistoryDao == null
            || effectConfig.sticker == null
            || TextUtils.isEmpty(effectConfig.sticker.name)) {
          return;
        }

        List<Sticker> history = stickerHistoryDao.getHistory();
        // With no history yet, a history category is inserted in front on the UI thread. The old
        // first group gains the leading placeholder it now needs, and when that group is showing,
        // the mask and category positions shift by one so the same sticker stays centred.
        if (history == null || history.size() == 0) {
          getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
              isUpdatingStickers = true;
              String key = classifyKeys.get(0);
              List<Sticker> stickers = stickerGroups.get(key);
              stickers.add(0, new Sticker());
              if (stickerClassifyPosition == 0) {
                maskAdapter.insertSticker(0, new Sticker());
                maskAdapter.advancePage();
                maskPosition++;
                mMaskRecyclerView.centerItem(maskPosition);
                mMaskRecyclerView.snapToCenter();
              }

              stickerClassifyAdapter.insertItem(0,
                  getResources().getStringArray(R.array.classify_arrays)[0]);
              classifyNames.add(0, getResources().getStringArray(R.array.classify_arrays)[0]);
              classifyKeys.add(0, "used_sticker_history");
              stickerClassifyPosition++;
              mStickerClassifyRecycleView.centerItem(stickerClassifyPosition);
              mStickerClassifyRecycleView.snapToCenter();
              isUpdatingStickers = false;
            }
          });
        }

        // Stores this use and re-reads the list, then adds the trailing placeholder that a first
        // category needs.
        stickerHistoryDao.recordUsage(effectConfig.sticker);

        history = stickerHistoryDao.getHistory();
        if (history != null) {
          // trailing placeholder item
          history.add(new Sticker());
          stickerGroups.put("used_sticker_history", history);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A negative position does nothing. The status moves to DOWNLOADING only from NOT_DOWNLOADED,
   * and the cell is redrawn at once.
   */
  private void downloadSticker(final Sticker sticker,
      final String localPath, final int classifyPosition, final int position) {
    if (position >= 0) {
      final String url = sticker.getDownLoadUrl(true);
      final String md5 = sticker.getDownLoadMd5(true);
      Logger.d(TAG, "download zip: " + sticker.name + " position: " + position);
      Logger.d(TAG, "download zip: url --> " + url + " md5: " + md5 + " path: " + localPath);
      if (sticker.getStatus() == Sticker.NOT_DOWNLOADED) {
        sticker.setStatus(Sticker.DOWNLOADING);
      }
      maskAdapter.updateSticker(sticker, position);
      downloadManager.download(getContext(), localPath, url, md5,
          new DownloadManager.DownloadCallback() {
            @Override public void onProgress(float progress) {

            }

            @Override public void onSuccess(String file) {
              Logger.d(TAG, "download zip file success: " + file);
              if (getActivity() == null || getActivity().isFinishing()) return;
              mMaskRecyclerView.post(new Runnable() {
                @Override public void run() {
                  // A download from the main URL, or from one equal to the name, counts as full
                  // success; one from the down-grade URL counts as almost success. The result is
                  // persisted, and it is applied only if the same category and slot are still
                  // centred with the panel open.
                  if (url.equals(sticker.name) || url.equals(sticker.cloudFile.url)) {
                    sticker.setStatus(Sticker.DOWNLOAD_SUCCESS);
                  } else if (sticker.cloudFile != null &&
                      url.equals(sticker.cloudFile.down_grade_url)) {
                    sticker.setStatus(Sticker.DOWNLOAD_ALMOST_SUCCESS);
                  }
                  persistSticker(sticker);
                  maskAdapter.updateSticker(sticker, position);
                  if (stickerClassifyPosition == classifyPosition
                      && maskPosition == position
                      && mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
                    applySticker(sticker);
                  }
                }
              });
            }

            @Override public void onError(Exception e) {
              Logger.e(TAG, "download zip file failed: " + e);
              if (getActivity() == null || getActivity().isFinishing()) return;

              // Only network errors show a toast; any failure returns a downloading sticker to
              // NOT_DOWNLOADED.
              if (e instanceof NetworkError) {
                UIUtils.displayToast(getContext(), "当前无网络，请检查网络连接");
              }

              mMaskRecyclerView.post(new Runnable() {
                @Override public void run() {
                  if (sticker.isDownloading()) {
                    sticker.setStatus(Sticker.NOT_DOWNLOADED);
                  }
                  maskAdapter.updateSticker(sticker, position);
                }
              });
            }
          }, "sticker");
    }
  }

  /**
   * Saves the sticker's download status
   *
   * @param sticker modified sticker item
   */
  private void persistSticker(final Sticker sticker) {
    // Built-in stickers without a cloud file keep their status in AppSettings; cloud stickers are
    // written by a StickerDownloadTask on the worker thread.
    if (sticker.cloudFile == null) {
      appPrefs.setStickerStatus(sticker);
    } else {
      workerHandler.post(new StickerDownloadTask(sticker));
    }
  }

  /**
   * Held in a field so onPause can remove a capture still waiting out the flash delay.
   */
  private Runnable takePhotoRunnable = () -> {
    capturePhoto();
  };

  /**
   * Plays the shutter mask and schedules capturePhoto; with screen flash it also lights the screen
   * for the shot.
   */
  public void startShutterEffect() {
    // 拍照
    final boolean flashForThisShot = flashOn && isFrontCamera;
    try {
      shutterEffectMask.setVisibility(View.VISIBLE);
      if (window == null) {
        window = getActivity().getWindow();
      }
      WindowManager.LayoutParams lp = window.getAttributes();
      final float originBrightness = lp.screenBrightness;
      // Screen flash applies only to the front camera. Brightness goes to 1, the mask's 300 ms
      // fade waits 300 ms, and the capture is posted 200 ms in, while the mask is still fully
      // shown. Without flash, the capture is posted at once and the fade starts immediately.
      if (flashForThisShot) {
        lp.screenBrightness = 1;  // 调整亮度
        window.setAttributes(lp);
      }
      ViewCompat.animate(shutterEffectMask)
          .alpha(0)
          .setDuration(300)
          .setStartDelay(flashForThisShot ? 300 : 0)
          .setInterpolator(new AccelerateInterpolator())
          .withEndAction(() -> {
            shutterEffectMask.setVisibility(View.GONE);
            shutterEffectMask.setAlpha(1);
            // Brightness returns to the value read before the shot.
            if (flashForThisShot) {
              lp.screenBrightness = originBrightness;
              window.setAttributes(lp);
            }
          })
          .start();
    } catch (Exception e) {
      e.printStackTrace();
    }
    mainHandler.postDelayed(takePhotoRunnable, flashForThisShot ? 200 : 0);
  }

  /**
   * Grabs one rendered frame, crops it to the preview mode, adds the watermark, saves it and adds
   * it to the gallery. isTakingPhoto drops repeat calls while one is in progress.
   */
  private void capturePhoto() {
    Logger.i(TAG, "takePhoto");
    if (isTakingPhoto) return;
    isTakingPhoto = true;

    camera.setCameraFlash(flashOn);
    camera.requestFrameCapture(new CameraRenderer.FrameCaptureListener() {
      @Override public void onFrameCaptured(ByteBuffer data, int width, int height) {
        // 3:4 drops rows from the top by the preview frame's lift scaled to frame pixels. With a
        // 720 px frame, a 1080 px screen and a -360 px translation, 360 / 1080 * 720 = 240 rows,
        // so 240 * 720 pixels of 4 bytes each are skipped and 960 rows kept.
        if (previewMode != 0) {
          if (previewMode == 1) {
            height = width * 4 / 3;
            int pixelOffset = (int) (-mPreviewFrameLayout.getTranslationY() /
                UIUtils.getScreenWidth(getContext()) * width) * width;
            data.position(pixelOffset * 4);
            data.compact();
          } else if (previewMode == 2) {
            float topBgHeight = UIUtils.dip2Px(getContext(), 58.0f);
            int pixelOffset = (int) ((topBgHeight - mPreviewFrameLayout.getTranslationY()) /
                UIUtils.getScreenWidth(getContext()) * width) * width;
            data.position(pixelOffset * 4);
            data.compact();
            height = width;
          }
        }

        camera.setCameraFlash(false);
        // A zero-sized frame saves nothing and only clears isTakingPhoto.
        if (width > 0 && height > 0) {
          String path = null;
          Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
          data.position(0);
          bitmap.copyPixelsFromBuffer(data);

          try {
            // 添加水印
            final float scale = (float) width / screenWidth;
            // The scaled watermark is built for the first photo and reused; its position is
            // recomputed for each frame so it sits at the scaled margins from the bottom-right
            // corner. For a 720 px frame on a 1080 px screen the scale is 0.667.
            if (watermarkScaled == null) {
              Matrix tMatrix = new Matrix();
              tMatrix.postScale(scale, scale);
              watermarkScaled = Bitmap.createBitmap(waterMark, 0, 0,
                  waterMark.getWidth(), waterMark.getHeight(), tMatrix, true);
            }
            watermarkX = width - watermarkScaled.getWidth() - (int) (watermarkMarginRight * scale);
            watermarkY = height - watermarkScaled.getHeight() - (int) (watermarkMarginBottom * scale);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(watermarkScaled, watermarkX, watermarkY, null);
          } catch (Exception e) {
            e.printStackTrace();
          }

          // The pixels are written to a file before the bitmap is recycled.
          path = CameraFileUtils.saveBitmap(bitmap, "eyeu_single_");
          bitmap.recycle();

          Logger.i(TAG, "拍照成功: " + width + "x" + height + ", imagePath=" + path);
          // A 1:2 photo, for example 540 x 1080, sets previewMode to 3.
          if ((float) width / (float) height == 0.5f) {
            previewMode = 3;
          }

          MediaInfo info = buildMediaInfo();
          info.type = 1;
          info.path = path;
          info.width = width;
          info.height = height;
          info.hasWaterMark = true;
          AppLogHelper.onEvent("camera_shoot", info.toAppLogParams());
          appPrefs.setUnreadMediaNumber(appPrefs.getUnreadMediaNumber() + 1);
          appPrefs.incrementPhotoTakenCount();

          // History is recorded only for shots that produced a file.
          recordStickerHistory();

          GalleryManager.getInstance().addMedia(info, (MediaInfo media) -> {
            if (getActivity() == null || getActivity().isFinishing()) return;
            Logger.d(TAG, media.path + " saved!");
            final String uri = GalleryManager.getInstance().getLatestMediaPath();

            mainHandler.post(() -> {
              if (getActivity() == null) return;

              ImageLoader.withActivity(getActivity())
                  .load(uri)
                  .listener(new ImageLoadListener<Drawable>() {
                    @Override public boolean onResourceReady(Drawable resource, Object model,
                        Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                      if (getActivity() == null) return false;

                      mBigGalleryButton.setVisibility(View.VISIBLE);
                      ViewAnimHelper.fadeOut(mGalleryBtn, true);

                      float scale = (float) mGalleryImage.getWidth() / mBigGalleryButton.getWidth();
                      final float originTransY = mBigGalleryButton.getTranslationY();
                      final float transY = mGalleryBtn.getHeight() / 2 - screenHeight / 2;
                      ViewCompat.animate(mBigGalleryButton)
                          .translationY(transY)
                          .scaleX(scale)
                          .scaleY(scale)
                          .setDuration(300)
                          .setInterpolator(new DecelerateInterpolator())
                          .withEndAction(() -> {
                            if (getActivity() == null || getActivity().isFinishing()) return;

                            mBigGalleryButton.setVisibility(View.GONE);
                            mBigGalleryButton.setTranslationY(originTransY);
                            mBigGalleryButton.setScaleX(1f);
                            mBigGalleryButton.setScaleY(1F);
                            refreshGalleryCount();
                            ViewAnimHelper.animateIn(mGalleryBtn);
                            ImageLoader.with(getContext())
                                .load(uri)
                                .dontAnimate()
                                .into(mGalleryImage);
                          })
                          .start();

                      return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
                    }
                  })
                  .dontAnimate()
                  .into(mBigGalleryButton);

              if (mGalleryBorder.getVisibility() == View.GONE) {
                mGalleryBorder.setVisibility(View.VISIBLE);
              }
              // isTakingPhoto is cleared only after the gallery has the file, so a new shot cannot
              // overlap a save in progress.
              isTakingPhoto = false;
              canPraise = true;
              maybePromptPraise();
            });
          });

        } else {
          isTakingPhoto = false;
        }
      }
    });
  }


  /**
   * Non-null from the start of a video until VideoSaveTask stops it, which blocks a second
   * recording in the meantime.
   */
  private AVRecorder videoEncoder;

  /**
   * Sizes the recording to the cropped preview, opens the encoder on the last-record path, and
   * feeds it RGBA frames from the renderer.
   */
  void startVideoRecording() {
    float verticalOffset = 0;
    if (videoEncoder == null) {
      isRecording = true;
      // 开始录制视频
      int width = camera.getShootVideoWidth();
      int height = camera.getShootVideoHeight();
      if (previewMode != 0) {
        if (previewMode == 1) {
          height = width * 4 / 3;
          verticalOffset = -mPreviewFrameLayout.getTranslationY();
        } else if (previewMode == 2) {
          verticalOffset = UIUtils.dip2Px(getContext(), 58.0f) - mPreviewFrameLayout.getTranslationY();
          height = width;
        }
      }
      videoWidth = width;
      videoHeight = height;
      // Row offset of the crop in frame pixels, using the same formula as capturePhoto. Each frame
      // is cut to videoHeight rows from there: with a 720 px width and 240 rows, bytes 240 * 720 *
      // 4 up to (240 + 960) * 720 * 4.
      final int shootVerticalOffset = (int) (verticalOffset / UIUtils.getScreenWidth(getContext()) * width);

      videoEncoder = new AVRecorder(
          videoWidth,
          videoHeight,
          new File(CameraFileUtils.getLastRecordPath(getContext())));
      camera.setCameraFlash(flashOn);

      camera.setFrameDataListener(new CameraRenderer.FrameDataListener() {
        @Override public void onFrameData(ByteBuffer data) {
          if (videoEncoder != null) {
            videoEncoder.encodeRgbaFrame(Arrays.copyOfRange(data.array(),
                shootVerticalOffset * videoWidth * 4,
                (shootVerticalOffset + videoHeight) * videoWidth * 4));
          }
        }
      });
    } else {
      Logger.e(TAG, "recording video already started!");
    }
  }

  /**
   * Detaches the frame feed before the save task stops the encoder; a stop without an active
   * recording does nothing.
   */
  private void stopVideoRecording() {
    if (isRecording) {
      isRecording = false;
      camera.setCameraFlash(false);
      camera.clearFrameDataListener();
      new VideoSaveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * Non-null from the start of a GIF until GifSaveTask has joined it.
   */
  private GifRecorder gifRecorder;

  /**
   * Starts a GIF at the renderer's video size, writing both the normal and fast outputs, and feeds
   * it sampled frames.
   */
  private void startGifRecording() {
    if (gifRecorder == null) {
      EventLogger.logEventWithStringParam("gif", "step", "shot");
      isRecording = true;
      // 录制GIF动图
      gifRecorder = new GifRecorder(getActivity(),
          camera.getShootVideoWidth(), camera.getShootVideoHeight(),
          CameraFileUtils.getLastNormalGifPath(getContext()),
          CameraFileUtils.getLastFastGifPath(getContext()));
      bindGifStopCallback();
      camera.setCameraFlash(flashOn);

      // GIF frames are cropped as in the square layout, below the 58 dp bar, whatever previewMode
      // holds.
      int heightOffset = (int) ((UIUtils.dip2Px(getContext(), 58.0f) - mPreviewFrameLayout.getTranslationY())
          / UIUtils.getScreenWidth(getContext()) * camera.getShootVideoWidth());

      camera.setFrameDataListener(new CameraRenderer.FrameDataListener() {
        long frameStartMs = -1;  // 第一帧的时间戳
        int sampleInterval = -1;
        @Override
        public void onFrameData(ByteBuffer data) {
          // The first frame only starts the clock and is not pushed. The gap to the second frame
          // sets a step aimed at 5 frames per second: a 33 ms gap gives 1000 / 33 = 30.3 fps and a
          // step of round(30.3 / 5) = 6. Rates under 2.5 fps round to 0 and are raised to 1.
          if (frameStartMs == -1l) {
            frameStartMs = System.currentTimeMillis();
          } else {
            if (sampleInterval == -1 && frameStartMs != -1) {
              float frameRate = 1000f / (System.currentTimeMillis() - frameStartMs);
              Logger.d(TAG, "startRecordingGif: frame rate per second is " + frameRate);
              sampleInterval = Math.round(frameRate / 5f);
              if (sampleInterval < 1) sampleInterval = 1;
              Logger.d(TAG, "startRecordingGif: frame sample internal is " + sampleInterval);
            }
            if (gifRecorder != null) {
              gifRecorder.pushFrameData(data, heightOffset, sampleInterval);
            }
          }
        }
      });
    } else {
      Logger.e(TAG, "recording gif already started!");
    }

  }

  /**
   * Hooks onGifFramesEnough to the recorder's frame listener.
   */
  private void bindGifStopCallback() {
    gifRecorder.setFrameListener(this::onGifFramesEnough);
  }

  /**
   * The isRecording check makes later calls return, so each GIF is saved once. The frame feed is
   * detached before GifSaveTask joins the recorder.
   */
  private void onGifFramesEnough() {
    if (!isRecording) return;
    isRecording = false;
    camera.setCameraFlash(false);
    camera.clearFrameDataListener();
    new GifSaveTask(NewUICameraFragment.this)
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * While resumed, only enableNotify is called, and the save starts when the recorder calls
   * onGifFramesEnough.
   */
  private void stopGifRecording() {
    if (isRecording && gifRecorder != null) {
      gifRecorder.enableNotify();
      // once paused no frame comes any more, so the frames kept so far make the GIF
      if (!isResumed()) {
        onGifFramesEnough();
      }
    }
  }

  /**
   * Builds the analytics description of a capture. Any failure, such as an empty classifyKeys, is
   * caught and the partly filled info is returned.
   */
  private MediaInfo buildMediaInfo() {
    MediaInfo info = new MediaInfo();
    try {
      info.mediaSource = 2;
      info.stickerName = TextUtils.isEmpty(effectConfig.sticker.name) ? "none"
          : effectConfig.sticker.name;
      // Categories after the first start with a placeholder slot, so their positions are reduced
      // by one to count stickers only; no sticker reports position 0.
      if (stickerClassifyPosition == 0) {
        info.stickerPos = TextUtils.isEmpty(effectConfig.sticker.name)
            ? 0 : maskPosition;
      } else {
        info.stickerPos = TextUtils.isEmpty(effectConfig.sticker.name)
            ? 0 : maskPosition - 1;
      }

      info.stickerTag = classifyKeys.get(stickerClassifyPosition);
      info.filterName = TextUtils.isEmpty(effectConfig.filter.name) ? "none"
          : effectConfig.filter.name;
      info.filterPos = TextUtils.isEmpty(effectConfig.filter.name)
          ? 0 : filterPosition;
      // Intensities become 0..10 levels in the same way as in onStop.
      info.beautySmoothLevel = (int) (smoothIntensity * 100) / 10;
      info.beautyWhitenLevel = (int) (toneIntensity * 100) / 10;
      info.faceLevel = (int) (faceSlimIntensity * 100) / 10;
      info.eyeLevel = (int) (eyeBigIntensity * 100) / 10;
      info.eyeCornerLevel = (int) (eyeCornerIntensity * 100) / 10;
      info.noseNarrowLevel = (int) (noseNarrowIntensity * 100) / 10;
      info.noseLongLevel = (int) (noseLongIntensity * 100) / 10;
      // 0 or 180 degrees is reported as vertical, and 90 or 270 as horizontal.
      info.orientation = (orientationDegrees % 180 == 0) ? "vertical"
          : "horizontal";

      info.cameraDirection = isFrontCamera ? "front" : "rear";
      info.aspectRatio = AspectRatioUtils.getName(previewMode);
      // Construct scene parameters
      info.previewModeSize = previewMode;
      info.scene = lastScene.toString();
      // Face details are added only for a person scene with a known age; the face count falls back
      // to 1 when no rectangles have arrived.
      if (lastScene.isPerson() && (faceInfo != null && faceInfo.age != 0)) {
        info.isPerson = true;
        info.gender = faceInfo.gender == 0 ? "female" : "male";
        info.age = (int) faceInfo.age;
        info.beautiful = (int) faceInfo.beautiful;
        info.expression = faceInfo.expression;
        if (faceRects != null) {
          info.faceCount = faceRects.length;
        } else {
          info.faceCount = 1;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return info;
  }

  /**
   * Latest face data and face rectangles from the renderer, read by buildMediaInfo and the scene
   * label.
   */
  CameraRenderer.FaceInfo faceInfo;
  Rect[] faceRects;

  /**
   * Used for the sticker list. Its smooth scrolls move at 200 / densityDpi ms per pixel, so at 480
   * dpi a 1000 px scroll takes about 417 ms.
   */
  public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    public SpeedyLinearLayoutManager(Context context) {
      super(context);
    }

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
      super(context, orientation, reverseLayout);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
      LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()){
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
          Logger.i(TAG, "computeScrollVectorForPosition: ");
          return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
          Logger.i(TAG, "calculateSpeedPerPixel");
          return 200f / displayMetrics.densityDpi;
        }
      };
      linearSmoothScroller.setTargetPosition(position);
      startSmoothScroll(linearSmoothScroller);
    }
  }

  /**
   * Re-snaps the sticker list so the nearest cell is centred again.
   */
  private void resetMaskScroll() {
    mMaskRecyclerView.snapToCenter();
  }

  /**
   * Handles a newly centred sticker slot. End placeholder slots slide to the neighbouring category
   * unless already at the first or last category. A real sticker is applied if downloaded;
   * otherwise the preview is cleared while it downloads.
   */
  private void selectMaskItem(int maskPosition) {
    if (getActivity() == null || getActivity().isFinishing()) return;
    isWifi = NetworkUtils.isWifi(getActivity());
    if (maskPosition < 0 || maskPosition > maskAdapter.getItemCount() - 1) return;
    Logger.i(TAG, "switchFaceId " + maskPosition);
    // Clears any tip left from the previous sticker.
    showTips(null);

    if (maskPosition == maskAdapter.getItemCount() - 1
        && stickerClassifyPosition != stickerClassifyAdapter.getItemCount() - 1) {
      slideStickerClassify(stickerClassifyPosition + 1);
    } else if (maskPosition == 0
        && stickerClassifyPosition != 0) {
      slideStickerClassify(stickerClassifyPosition - 1);
    } else {
      Sticker sticker = maskAdapter.getStickers().get(maskPosition);
      if (sticker != null) {
        if (sticker.isDownloaded(true)) {
          applySticker(sticker);
        } else {
          applySticker(new Sticker());
          downloadSticker(sticker, sticker.getDownloadZipPath(true), stickerClassifyPosition,
              maskPosition);
        }

        // only download resources in normal network condition
        if (isWifi || !hasCloudStickers()) {
          Logger.d(TAG, "network is wifi or only has local sticker");
          // Prefetching runs only when the centred slot is on screen. Each visible sticker not yet
          // downloaded starts downloading, and a null entry ends the method.
          int last = maskLayoutManager.findLastVisibleItemPosition();
          int first = maskLayoutManager.findFirstVisibleItemPosition();
          int total = maskAdapter.getStickers().size();
          if (maskPosition >= first && maskPosition <= last) {
            for (int i = first; i <= last && i < total; ++i) {
              Sticker mask = maskAdapter.getStickers().get(i);
              if (mask != null) {
                if (!mask.isDownloaded(true)) {
                  try {
                    downloadSticker(mask, mask.getDownloadZipPath(true),
                        stickerClassifyPosition, i);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
              } else {
                return;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Maps the list item's name to a filter through CameraFileUtils.filterEffectMap, falling back to
   * EffectBundle.createFilter for an unknown name or a bad index. It applies the current strength
   * and notifies the renderer now and again 100 ms later.
   */
  private void applyFilter(int index) {
    try {
      effectConfig.filter = CameraFileUtils.filterEffectMap.get(
          ((FilterAdapter.FilterItem) filterAdapter.getItems().get(index)).name);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (effectConfig.filter == null) {
      effectConfig.filter = EffectBundle.createFilter();
    }
    effectConfig.filter.strength = filterIntensity;
    lastFilterName = effectConfig.filter.name;
    mGlSurfaceView.queueEvent(() -> {
      camera.notifyFilterChange();
    });

    mGlSurfaceView.postDelayed(() -> {
      mGlSurfaceView.queueEvent(() -> {
        camera.notifyFilterChange();
      });
    }, 100);
  }

  /**
   * Each setter below stores the value in its field (saved by savePreferences), writes it into
   * effectConfig, and queues a notification on the GL thread.
   */
  private void setFilterIntensity(float value) {
    filterIntensity = value;
    effectConfig.filter.strength = value;
    mGlSurfaceView.queueEvent(() -> {
      camera.notifyFilterChange();
    });
  }

  private void setSmoothIntensity(float value) {
    smoothIntensity = value;
    effectConfig.beauty.smoothIntensity = value;
    mGlSurfaceView.queueEvent(() -> {
      camera.notifyBeautyChange();
    });
  }

  private void setToneIntensity(float value) {
    toneIntensity = value;
    effectConfig.beauty.whitenIntensity = value;
    mGlSurfaceView.queueEvent(() -> {
      camera.notifyBeautyChange();
    });
  }

  private void setFaceSlimIntensity(float value) {
    faceSlimIntensity = value;
    effectConfig.reshape.setSlimLevel(value);
    mGlSurfaceView.queueEvent(() -> {
      camera.notifyReshapeChange();
    });
  }

  private void setEyeBigIntensity(float value) {
    eyeBigIntensity = value;
    effectConfig.reshape.setEyeLevel(value);
    mGlSurfaceView.queueEvent(() -> {
      camera.notifyReshapeChange();
    });
  }

  /**
   * Eye corner goes into the reshape jaw level, the same pairing applySyncEffectSettings uses.
   */
  private void setEyeCornerIntensity(float value) {
    eyeCornerIntensity = value;
    effectConfig.reshape.setJawLevel(value);
    mGlSurfaceView.queueEvent(() -> {
      camera.notifyReshapeChange();
    });
  }

  private void setNoseNarrowIntensity(float value) {
    noseNarrowIntensity = value;
    effectConfig.reshape.setNoseLevel(value);
    mGlSurfaceView.queueEvent(() -> {
      camera.notifyReshapeChange();
    });
  }

  /**
   * Nose length, already negated by the bar listener, goes into the reshape mouth level, as in
   * applySyncEffectSettings.
   */
  private void setNoseLongIntensity(float value) {
    noseLongIntensity = value;
    effectConfig.reshape.setMouthLevel(value);
    mGlSurfaceView.queueEvent(() -> {
      camera.notifyReshapeChange();
    });
  }

  /**
   * Copies the loaded intensities into effectConfig with the same reshape setters the individual
   * setters use, and starts with the default filter. It runs in onViewCreated before the renderer
   * exists, so nothing is notified.
   */
  private void applySyncEffectSettings() {
    effectConfig.beauty.smoothIntensity = smoothIntensity;
    effectConfig.beauty.whitenIntensity = toneIntensity;
    effectConfig.reshape.setEyeLevel(eyeBigIntensity);
    effectConfig.reshape.setSlimLevel(faceSlimIntensity);
    effectConfig.reshape.setJawLevel(eyeCornerIntensity);
    effectConfig.reshape.setNoseLevel(noseNarrowIntensity);
    effectConfig.reshape.setMouthLevel(noseLongIntensity);
    effectConfig.filter = EffectBundle.createFilter();
  }

  /**
   * Stores the sticker in the bundle and re-sends the whole bundle; an empty Sticker clears the
   * sticker from the preview.
   */
  private void applySticker(Sticker sticker) {
    effectConfig.setSticker(sticker);
    applyEffectConfig();
  }

  /**
   * Hands the whole bundle to the renderer; once it is applied, the sticker's action hint is shown
   * on the UI thread.
   */
  private void applyEffectConfig() {
    camera.setCameraEffect(effectConfig, new CameraRenderer.EffectCallback() {
      @Override
      public void onEffectApplied() {
        if (getActivity() != null) {
          getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
              if (getActivity() == null) {
                return;
              }
              showTips(effectConfig.sticker.actionType);
            }
          });
        }
      }
    });
  }

  /**
   * Empty, null or the text "null" hides the tip. Any other value dismisses the scene badge and
   * filter name, shows the tip and hides it after 2 s, and the known action keys select the
   * matching text.
   */
  private void showTips(String tips) {
    if (!TextUtils.isEmpty(tips) && !tips.equals("null")) {
      mSceneLayout.removeCallbacks(hideSceneRunnable);
      mSceneLayout.post(hideSceneRunnable);
      mFilterText.removeCallbacks(hideFilterTextRunnable);
      mFilterText.post(hideFilterTextRunnable);
      mTipsTextView.setVisibility(View.VISIBLE);
      if (tips.equals("try_rear_camera")) {
        mTipsTextView.setText(getString(R.string.try_rear_camera));
      } else if (tips.equals("eye_blink")) {
        mTipsTextView.setText(getString(R.string.try_blinking_eye));
      } else if (tips.equals("mouth_ah")) {
        mTipsTextView.setText(getString(R.string.try_open_mouth));
      } else if (tips.equals("head_yaw")) {
        mTipsTextView.setText(getString(R.string.try_shaking_head));
      } else if (tips.equals("head_pitch")) {
        mTipsTextView.setText(getString(R.string.try_nodding_head));
      } else if (tips.equals("brow_jump")) {
        mTipsTextView.setText(getString(R.string.try_raising_eyebrows));
      }
      if (mTipsTextView.getVisibility() == View.VISIBLE) {
        mTipsTextView.removeCallbacks(hideTipsRunnable);
        mTipsTextView.postDelayed(hideTipsRunnable, 2000);
      }
    } else {
      mTipsTextView.setVisibility(View.GONE);
    }
  }

  /**
   * mRoot's tag is 1 while a focus ring animates, so taps are ignored until the ring ends. Nothing
   * is drawn when the renderer declines the focus.
   */
  private void focusAt(float x, float y) {

    Logger.d(TAG, "setFocus [" + x + "," + y + "]");
    if (getActivity() == null) {
      return;
    }
    if ((mRoot.getTag() == null ? 0 : ((Integer) mRoot.getTag()).intValue()) == 1) {
      return;
    }
    if (!camera.focusAt(x, y)) {
      return;
    }

    final ImageView imageView = new ImageView(getActivity());
    imageView.setImageResource(R.mipmap.photo_focus);
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    int width = (int) UIUtils.dip2Px(getActivity(), 65);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        width, width);
    // The ring is centred near the tap and clamped so its 65 dp box stays within the screen.
    layoutParams.leftMargin = (int) ((int) x - UIUtils.dip2Px(getActivity(), 60) / 2);
    layoutParams.topMargin = (int) y - (int) UIUtils.dip2Px(getActivity(), 60) / 2;
    if (layoutParams.leftMargin > UIUtils.getScreenWidth(getActivity()) - width) {
      layoutParams.leftMargin = UIUtils.getScreenWidth(getActivity()) - width;
    }
    if (layoutParams.leftMargin < 0) {
      layoutParams.leftMargin = 0;
    }
    if (layoutParams.topMargin > UIUtils.getScreenHeight(getActivity()) - width) {
      layoutParams.topMargin = UIUtils.getScreenHeight(getActivity()) - width;
    }
    if (layoutParams.topMargin < 0) {
      layoutParams.topMargin = 0;
    }
    imageView.setLayoutParams(layoutParams);
    mRoot.addView(imageView);
    mRoot.setTag(1);

    ObjectAnimator animSX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 1.1f, 0.95f);
    ObjectAnimator animSY = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 1.1f, 0.95f);
    animSX.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        imageView.setVisibility(View.GONE);
        mRoot.removeView(imageView);
        mRoot.setTag(0);
      }
    });
    // The scale bounces through 1, 1.1 and 0.95 over 800 ms; when the X animation ends, the ring
    // is removed and the tag is reset to 0.
    animSX.setInterpolator(new BounceInterpolator());
    animSY.setInterpolator(new BounceInterpolator());
    AnimatorSet set = new AnimatorSet();
    set.playTogether(animSX, animSY);
    set.setDuration(800).start();
  }

  /**
   * The settings popup stays until a tap, back press, or another control hides it.
   */
  private void showMorePopup() {
    mPopMore.setVisibility(View.VISIBLE);
    mPopMore.invalidate();
  }

  private void hideMorePopup() {
    mPopMore.setVisibility(View.GONE);
  }

  /**
   * Created once per fragment and shown centred over the root only if it is not already showing.
   */
  private void showPraiseDialog() {
    if (getActivity() == null || getActivity().isFinishing()) return;
    if (praisePopup == null) {
      praisePopup = new ScorePopupWindow(getActivity());
    }
    if (!praisePopup.isShowing()) {
      praisePopup.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
    }
  }

  private void dismissPraiseDialog() {
    if (praisePopup != null) {
      praisePopup.dismiss();
    }
  }

}
