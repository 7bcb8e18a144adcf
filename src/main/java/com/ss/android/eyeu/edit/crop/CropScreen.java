/*
 * Drives the crop and rotate panel: it wires the buttons, the six aspect-ratio items and the
 * rotation wheel to the gesture crop view, and animates the image in and out. Opening waits for
 * the first pre-draw so the crop rect has a real size. Closing animates toward the crop rect, then
 * either crops the bitmap and emits it on bitmapSubject, or emits on doneSubject when nothing is
 * kept. The animating flag blocks close and apply while a transition runs, and cropChanged decides
 * whether apply crops at all.
 */
package com.ss.android.eyeu.edit.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.common.utility.Logger;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.mvp.BaseFragmentScreen;
import com.ss.android.eyeu.analytics.ExtendedEventLogger;
import com.ss.android.eyeu.edit.crop.view.CropParams;
import com.ss.android.eyeu.edit.crop.view.GestureCropImageView;
import com.ss.android.eyeu.edit.crop.view.HorizontalProgressWheelView;
import com.ss.android.eyeu.edit.crop.view.TransformImageView;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DimenUtils;

import rx.subjects.PublishSubject;

public class CropScreen extends BaseFragmentScreen {
    @BindView(R.id.layout_bottom)
    View mBottomLayout;

    @BindView(R.id.crop_layout)
    ViewGroup mCropLayout;
    @BindView(R.id.crop_view)
    GestureCropImageView mGestureCropImageView;
    @BindView(R.id.progress_view)
    HorizontalProgressWheelView mWheelView;

    @BindView(R.id.iv_apply)
    View mApplyView;
    @BindView(R.id.iv_close)
    View mCloseView;

    @BindView(R.id.iv_rotate)
    View mRotateView;
    @BindView(R.id.tv_reset)
    View mResetView;
    @BindView(R.id.iv_aspect)
    View mAspectView;
    @BindView(R.id.layout_aspect)
    View mAspectLayout;

    @BindView(R.id.item_free)
    View mFreeView;
    @BindView(R.id.tv_free)
    TextView mFreeTextView;
    @BindView(R.id.crop_free)
    CropSizeView mFreeCropSizeView;

    @BindView(R.id.item_1_1)
    View mOneOneView;
    @BindView(R.id.tv_1_1)
    TextView mOneOneTextView;
    @BindView(R.id.crop_1_1)
    CropSizeView mOneOneCropSizeView;

    @BindView(R.id.item_3_4)
    View mThreeFourView;
    @BindView(R.id.tv_3_4)
    TextView mThreeFourTextView;
    @BindView(R.id.crop_3_4)
    CropSizeView mThreeFourCropSizeView;

    @BindView(R.id.item_4_3)
    View mFourThreeView;
    @BindView(R.id.tv_4_3)
    TextView mFourThreeTextView;
    @BindView(R.id.crop_4_3)
    CropSizeView mFourThreeCropSizeView;

    @BindView(R.id.item_9_16)
    View mNineSixteenView;
    @BindView(R.id.tv_9_16)
    TextView mNineSixteenTextView;
    @BindView(R.id.crop_9_16)
    CropSizeView mNineSixteenCropSizeView;

    @BindView(R.id.item_16_9)
    View mSixteenNineView;
    @BindView(R.id.tv_16_9)
    TextView mSixteenNineTextView;
    @BindView(R.id.crop_16_9)
    CropSizeView mSixteenNineCropSizeView;

    private String sourcePath;
    private PublishSubject<Bitmap> bitmapSubject;
    private PublishSubject<Void> doneSubject;

    private Bitmap bitmap;

    /**
     * Set by the wheel and the rotate button and never cleared in this class; reportEdits logs one
     * event for each that is set.
     */
    private boolean sliderMoved;
    private boolean rotated;
    /**
     * True once the view reports a scale or rotation, the wheel is released, the rotate button is
     * tapped or a fixed ratio is picked. It is cleared when opening finishes, in resetCrop and on
     * picking the free ratio.
     */
    private boolean cropChanged;

    private boolean ready = false;
    /**
     * Set right after an animation starts and cleared in its end listener; close and apply ignore
     * clicks while it is true.
     */
    private boolean animating = false;

    private int unselectedColor;
    private int selectedColor;

    private Activity activity;

    public CropScreen(Activity activity, View contentView, Bitmap bitmap, String sourcePath,
                      PublishSubject<Bitmap> bitmapSubject, PublishSubject<Void> doneSubject) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.sourcePath = sourcePath;
        this.bitmapSubject = bitmapSubject;
        this.doneSubject = doneSubject;
        // Binding must come before setupListeners, which uses the bound views.
        ButterKnife.bind(this, contentView);

        unselectedColor = activity.getResources().getColor(R.color.editor_crop_size_unselected);
        selectedColor = activity.getResources().getColor(R.color.editor_crop_size_selected);
        setupListeners();
    }

    private void setupListeners() {

        mGestureCropImageView.setRotateEnabled(false);
        // Any scale or rotation the view reports marks the crop as changed.
        mGestureCropImageView.setTransformImageListener(new TransformImageView.TransformCallback() {
            @Override
            public void onRotate(float currentAngle) {
                cropChanged = true;
            }

            @Override
            public void onScale(float currentScale) {
                cropChanged = true;
            }
        });

        mCloseView.setOnClickListener(v -> {
            if (animating) {
                return;
            }

            // Close discards edits: it restores the angle and image before animating out, and with
            // doCrop false the end listener emits on doneSubject.
            reportEdits();

            resetCrop();
            animateClose(false);
        });

        mApplyView.setOnClickListener(v -> {
            if (animating) {
                return;
            }

            reportEdits();
            // Besides the flag, a crop rect that differs from the view's cached rect also counts
            // as a change, so an edit the callbacks did not report still leads to a crop.
            cropChanged = cropChanged || !mGestureCropImageView.getRelativeCropRect().equals(mGestureCropImageView.getCachedCropRect());
            if (!cropChanged) {
                // 没有任何改动时直接恢复并关闭，不做裁剪
                resetCrop();
                animateClose(false);
                return;
            }

            // With doCrop true the crop itself runs in the end listener, after the close
            // animation.
            animateClose(true);
        });

        mRotateView.setOnClickListener(v -> {
            rotated = true;

            mWheelView.markRotated();
            // rotate takes a delta, as resetCrop's use of the negated angle shows, so each tap
            // turns a further 90 degrees; applyRotation then commits it.
            mGestureCropImageView.rotate(90);
            mGestureCropImageView.applyRotation();
            cropChanged = true;
        });

        mResetView.setOnClickListener(v -> {
            // Restores angle, ratio and image, then highlights the free item and brings back the
            // wheel, the same state the panel starts in.
            resetCrop();
            resetAspectViews();
            mWheelView.reset();

            mFreeTextView.setTextColor(selectedColor);
            mFreeCropSizeView.setSelected(true);
            showWheel();
        });

        mAspectView.setOnClickListener(v -> {
            // Toggles between the ratio row and the wheel; only opening the row is logged.
            if (mAspectLayout.getVisibility() != View.VISIBLE) {
                ExtendedEventLogger.logEventWithStringParam("editing_rotate", "aspect_ratio", "");
                mAspectLayout.setVisibility(View.VISIBLE);
                mWheelView.setVisibility(View.INVISIBLE);
            } else {
                mAspectLayout.setVisibility(View.INVISIBLE);
                mWheelView.setVisibility(View.VISIBLE);
            }
        });


        // Free is the starting choice, so its item is highlighted before any click.
        mFreeCropSizeView.setSelected(true);
        mFreeTextView.setTextColor(selectedColor);
        mFreeView.setOnClickListener(v -> {
            ExtendedEventLogger.logEventWithStringParam("editing_rotate", "click_aspect_ratio", "free");
            mGestureCropImageView.setFixedRatio(false);
            // Free turns the fixed ratio off with 0 passed as the ratio, and it clears
            // cropChanged, so choosing free does not by itself set the flag.
            mGestureCropImageView.setFixedAspectRatio(0);
            resetAspectViews();

            mFreeTextView.setTextColor(selectedColor);
            mFreeCropSizeView.setSelected(true);
            mWheelView.reset();
            showWheel();
            cropChanged = false;
        });

        mOneOneView.setOnClickListener(v -> {
            ExtendedEventLogger.logEventWithStringParam("editing_rotate", "click_aspect_ratio", "1:1");
            mGestureCropImageView.setFixedRatio(true);
            // Each fixed item passes width over height: 1.0 here, 0.75 for 3:4, 1.33 for 4:3, 0.56
            // for 9:16 and 1.77 for 16:9, the last three rounded down.
            mGestureCropImageView.setFixedAspectRatio(1.0f);
            // resetAspectViews clears every highlight first, so only the item set just below ends
            // up selected.
            resetAspectViews();

            mOneOneTextView.setTextColor(selectedColor);
            mOneOneCropSizeView.setSelected(true);
            mWheelView.reset();
            showWheel();
            cropChanged = true;
        });

        mThreeFourView.setOnClickListener(v -> {
            ExtendedEventLogger.logEventWithStringParam("editing_rotate", "click_aspect_ratio", "3:4");
            mGestureCropImageView.setFixedRatio(true);
            mGestureCropImageView.setFixedAspectRatio(0.75f);
            resetAspectViews();

            mThreeFourTextView.setTextColor(selectedColor);
            mThreeFourCropSizeView.setSelected(true);
            mWheelView.reset();
            showWheel();
            cropChanged = true;
        });

        mFourThreeView.setOnClickListener(v -> {
            ExtendedEventLogger.logEventWithStringParam("editing_rotate", "click_aspect_ratio", "4:3");
            mGestureCropImageView.setFixedRatio(true);
            mGestureCropImageView.setFixedAspectRatio(1.33f);
            resetAspectViews();

            mFourThreeTextView.setTextColor(selectedColor);
            mFourThreeCropSizeView.setSelected(true);
            mWheelView.reset();
            showWheel();
            cropChanged = true;
        });

        mNineSixteenView.setOnClickListener(v -> {
            ExtendedEventLogger.logEventWithStringParam("editing_rotate", "click_aspect_ratio", "9:16");
            mGestureCropImageView.setFixedRatio(true);
            mGestureCropImageView.setFixedAspectRatio(0.56f);
            resetAspectViews();

            mNineSixteenTextView.setTextColor(selectedColor);
            mNineSixteenCropSizeView.setSelected(true);
            mWheelView.reset();
            showWheel();
            cropChanged = true;
        });

        mSixteenNineView.setOnClickListener(v -> {
            ExtendedEventLogger.logEventWithStringParam("editing_rotate", "click_aspect_ratio", "16:9");
            mGestureCropImageView.setFixedRatio(true);
            mGestureCropImageView.setFixedAspectRatio(1.77f);
            resetAspectViews();

            mSixteenNineTextView.setTextColor(selectedColor);
            mSixteenNineCropSizeView.setSelected(true);
            mWheelView.reset();
            showWheel();
            cropChanged = true;
        });


        // A drag is bracketed: start enters rotate mode, each scroll step rotates by its last
        // delta, and end leaves rotate mode and commits the angle.
        mWheelView.setScrollingListener(new HorizontalProgressWheelView.ScrollingListener() {
            @Override
            public void onScrollStart() {
                sliderMoved = true;
                mGestureCropImageView.beginRotate();
                mGestureCropImageView.setIsRotateMode(true);
            }

            @Override
            public void onScroll(float lastScrollDiff, float totalScrollDiff) {
                // lastScrollDiff is the change since the previous callback, so applying each step
                // in turn adds up to the whole drag.
                mGestureCropImageView.rotate(lastScrollDiff);
            }

            @Override
            public void onScrollEnd() {
                mGestureCropImageView.setIsRotateMode(false);
                mGestureCropImageView.applyRotation();
                cropChanged = true;
            }
        });

        // Without a bitmap there is nothing to crop, so the screen signals done at once and skips
        // the open animation.
        if (bitmap != null) {
            mGestureCropImageView.setImageBitmap(bitmap);

            animateOpen();
        } else {
            doneSubject.onNext(null);
        }
    }

    private void animateOpen() {
        animateWhenReady(true, false);
    }

    private void animateClose(boolean doCrop) {
        animateWhenReady(false, doCrop);
    }

    /**
     * Opening defers to the next pre-draw because before layout the crop layout and crop rect have
     * no size; closing runs at once since the layout is already measured.
     */
    private void animateWhenReady(final boolean isOpen, final boolean doCrop) {
        if (isOpen) {
            // 打开时需等待布局完成，才能拿到裁剪区域的尺寸
            mCropLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the listener runs only once; returning false cancels this
                    // frame's draw, so the image is not shown for a frame before the animation
                    // starts.
                    mCropLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                    animateTransition(isOpen, doCrop);
                    return false;
                }
            });
        } else {
            animateTransition(isOpen, doCrop);
        }
    }

    private void animateTransition(boolean isOpen, boolean doCrop) {
        // The bottom bar slides by 160dp between its shown and hidden positions.
        int offsetBottom = DimenUtils.dp2px(activity, 160);

        RectF rect = mGestureCropImageView.getRelativeCropRect();
        // Offset of the crop rect's center from the layout's center, e.g. a 1080x1200 layout with
        // crop center (540, 500) gives 0 and -100.
        float startTranslationX = (rect.centerX() - mCropLayout.getWidth() / 2);
        float startTranslationY = (rect.centerY() - mCropLayout.getHeight() / 2);

        // The smaller factor lets the crop rect fill the layout on one axis without overflowing
        // the other: an 800x600 rect in that layout gives 1.35 and 2.0, so 1.35 is used.
        float widthFactor = mCropLayout.getWidth() / rect.width();
        float heightFactor = mCropLayout.getHeight() / rect.height();
        float scaleFactor = Math.min(widthFactor, heightFactor);

        AnimatorSet animatorSet = new AnimatorSet();
        if (isOpen) {
            // Opening starts from the zoomed state, scaled by scaleFactor and shifted by the
            // negated center offset, and eases back to identity while the bottom bar slides up.
            animatorSet.play(ObjectAnimator.ofFloat(mBottomLayout, "translationY", offsetBottom, 0))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.TRANSLATION_X, -startTranslationX, 0))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.TRANSLATION_Y, -startTranslationY, 0))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.SCALE_X, scaleFactor, 1))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.SCALE_Y, scaleFactor, 1));
        } else {
            // Closing scales around the crop rect's center, so that center stays put while the
            // translation carries it to the layout center.
            mGestureCropImageView.setPivotX(rect.centerX());
            mGestureCropImageView.setPivotY(rect.centerY());

            animatorSet.play(ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, offsetBottom))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.TRANSLATION_X, 0, -startTranslationX))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.TRANSLATION_Y, 0, -startTranslationY))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.SCALE_X, 1, scaleFactor))
                    .with(ObjectAnimator.ofFloat(mGestureCropImageView, View.SCALE_Y, 1, scaleFactor));
        }

        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new DecelerateInterpolator());


        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;

                if (isOpen) {
                    mGestureCropImageView.setVisibility(View.VISIBLE);

                    // Cleared after opening so the apply check starts from no edits.
                    cropChanged = false;
                } else if (doCrop) {
                    Bitmap result = null;

                    CropParams cropParams = new CropParams();
                    mGestureCropImageView.fillCropParams(cropParams);

                    try {
                        // needClear is false, so the source bitmap stays intact; on any exception
                        // result stays null and null is emitted.
                        result = ImageCropper.crop(activity, bitmap, cropParams, false);
                    } catch (Exception e) {
                        Logger.e("CropScreen", Log.getStackTraceString(e));
                    }
                    bitmapSubject.onNext(result);
                } else {
                    doneSubject.onNext(null);
                }
            }
        });
        animatorSet.start();
        animating = true;
    }

    /**
     * Clears all six ratio items; callers then highlight the one chosen.
     */
    private void resetAspectViews() {
        mFreeCropSizeView.setSelected(false);
        mFreeTextView.setTextColor(unselectedColor);
        mOneOneCropSizeView.setSelected(false);
        mOneOneTextView.setTextColor(unselectedColor);
        mFourThreeCropSizeView.setSelected(false);
        mFourThreeTextView.setTextColor(unselectedColor);
        mThreeFourCropSizeView.setSelected(false);
        mThreeFourTextView.setTextColor(unselectedColor);
        mNineSixteenCropSizeView.setSelected(false);
        mNineSixteenTextView.setTextColor(unselectedColor);
        mSixteenNineCropSizeView.setSelected(false);
        mSixteenNineTextView.setTextColor(unselectedColor);
    }

    private void resetCrop() {
        mGestureCropImageView.setFixedRatio(false);
        // Rotating by the negated current angle brings the view back to 0 degrees before
        // resetImage restores the image.
        mGestureCropImageView.rotate(-mGestureCropImageView.getCurrentAngle());
        mGestureCropImageView.resetImage();
        cropChanged = false;
    }

    private void showWheel() {
        mAspectLayout.setVisibility(View.INVISIBLE);
        mWheelView.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the click and slide events at most once per call, based on flags that stay set once
     * raised.
     */
    private void reportEdits() {
        if (rotated) {
            ExtendedEventLogger.logEventWithStringParam("editing_rotate", "click_rotate", "");
        }
        if (sliderMoved) {
            ExtendedEventLogger.logEventWithStringParam("editing_rotate", "slide_rotate", "");
        }
    }

    @Override
    public void release() {
        bitmap = null;
        activity = null;
    }
}
