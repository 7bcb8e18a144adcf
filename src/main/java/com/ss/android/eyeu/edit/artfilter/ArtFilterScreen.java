/*
 * Presents the art-filter panel: a horizontal filter list, a preview image, and back and apply
 * buttons. Selection lives in selectedIndex and the filters' selected flags, index 0 meaning the
 * original image. Picking another filter emits its style name on styleSubject, and the result
 * comes back through showPreview or onNetworkError. The screen also follows the shared
 * EditAnimation, moving its bottom layout with the panel's progress and requesting the current
 * style when that animation ends. available records whether the last request failed and decides
 * whether apply sends the preview or just closes.
 */
package com.ss.android.eyeu.edit.artfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.UIUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.mvp.BaseFragmentScreen;
import com.ss.android.eyeu.edit.animation.AnimationCallback;
import com.ss.android.eyeu.edit.animation.AnimationListener;
import com.ss.android.eyeu.edit.animation.EditAnimation;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilter;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DimenUtils;
import com.ss.android.eyeu.model.MediaInfo;

import java.util.List;

import rx.subjects.PublishSubject;

/**
 * 艺术滤镜
 */

public class ArtFilterScreen extends BaseFragmentScreen {

  @BindView(R.id.layout_bottom) View mBottomLayout;
  @BindView(R.id.rv_filter) RecyclerView mFilterRv;

  @BindView(R.id.iv_back) View mBackView;
  @BindView(R.id.iv_apply) View mApplyView;

  @BindView(R.id.iv_art_filter) ImageView mArtFilterImageView;

  /**
   * Emits the style to load; the fragment subscribes to it.
   */
  public PublishSubject<String> styleSubject = PublishSubject.create();

  private Context context;
  private List<ArtFilter> filters;
  private ArtFilterAdapter adapter;

  /**
   * Starts on filter 1; lastSelectedIndex is what getSelectedFilterName reports and follows
   * selectedIndex on each accepted click.
   */
  private int selectedIndex = 1, lastSelectedIndex = 0;
  /**
   * False after a failed request; true again once a preview shows or on reset.
   */
  private boolean available = true;
  private MediaInfo mediaInfo;
  private AnimationListener animationListener;
  private boolean animationEnabled;

  public ArtFilterScreen(Context context, View root,
                         PublishSubject<Void> closeSubject,
                         PublishSubject<Bitmap> applySubject,
                         List<ArtFilter> filters, MediaInfo mediaInfo) {
    ButterKnife.bind(this, root);
    this.context = context;
    this.mediaInfo = mediaInfo;
    // Panel travel distance of 160 dp, used to offset the bottom layout during the animation.
    final int height = DimenUtils.dp2px(context, 160.0F);

    mBackView.setOnClickListener((view) -> {
      closeSubject.onNext(null);
    });

    mApplyView.setOnClickListener((view) -> {
      // The original image or a failed load closes without applying; otherwise the bitmap now
      // shown in the preview is sent.
      if (selectedIndex == 0 || !available) {
        closeSubject.onNext(null);
      } else {
        Drawable drawable = mArtFilterImageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
          Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
          if (bitmap != null) {
            applySubject.onNext(bitmap);
          } else {
            closeSubject.onNext(null);
          }
        } else {
          closeSubject.onNext(null);
        }
      }
    });

    animationEnabled = true;

    this.filters = filters;
    updateCanUse();
    adapter = new ArtFilterAdapter(context, this.filters);
    LinearLayoutManager manager = new LinearLayoutManager(context);
    manager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mFilterRv.setLayoutManager(manager);
    mFilterRv.setAdapter(adapter);

    adapter.setOnFilterClickListener((index, filter) -> {
      // Clicking the current filter is ignored only while available, so after an error the same
      // style can be retried.
      if (available && index == selectedIndex) {
        return;
      }
      if (!filter.canUse) {
        UIUtils.displayToast(context, R.string.art_filter_need_face);
        return;
      }
      // The flag moves from the old item to the new one and both cells are rebound.
      filters.get(selectedIndex).selected = false;
      filter.selected = true;
      adapter.notifyItemChanged(selectedIndex);
      adapter.notifyItemChanged(index);

      selectedIndex = index;
      // Assigned after selectedIndex, so both hold the clicked index here.
      lastSelectedIndex = selectedIndex;
      if (index == 0) {
        mArtFilterImageView.setImageBitmap(null);
        mArtFilterImageView.setVisibility(View.INVISIBLE);
      } else {
        styleSubject.onNext(filter.style_name);
      }
    });

    animationListener = new AnimationListener() {
      @Override
      public void onAnimationProgress(float progress) {
        if (animationEnabled) {
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
          // Maps progress 0 to 1 onto a margin from -height to 0: if height is 480 px, progress
          // 0.5 gives -240.
          params.bottomMargin = (int) ((progress - 1) * height);
          mBottomLayout.setLayoutParams(params);
        }
      }

      @Override
      public void onAnimationEnd() {
        if (animationEnabled) {
          // 动画结束后请求网络或使用缓存
          if (selectedIndex != 0) {
            // Requests the current selection once the panel has entered, unless the original image
            // is selected.
            styleSubject.onNext(ArtFilterScreen.this.filters.get(selectedIndex).style_name);
          }
        }
      }
    };
    // Registered for the screen's lifetime and removed in release.
    EditAnimation.getInstance().addListener(animationListener);
  }

  private void updateCanUse() {
    if (filters == null) return;
    for (ArtFilter filter : filters) {
      // Face filters need a person in the media and no sticker, where an empty stickerName or
      // "none" counts as no sticker.
      if (filter.need_option != null && filter.need_option.face) {
        filter.canUse = mediaInfo.isPerson && (TextUtils.isEmpty(mediaInfo.stickerName) ||
            mediaInfo.stickerName.equals("none"));
      } else {
        filter.canUse = true;
      }
    }
  }

  @Override
  public void setAnimating(boolean animating) {
    // Progress and end events from EditAnimation are ignored while another animation runs, and the
    // preview leaves the layout meanwhile.
    animationEnabled = !animating;
    mArtFilterImageView.setVisibility(animating ? View.GONE : View.VISIBLE);
  }

  @Override
  public void release() {
    context = null;
    filters = null;
    EditAnimation.getInstance().removeListener(animationListener);
    animationListener = null;
  }

  public void reset() {
    available = true;
    lastSelectedIndex = 0;
    // Returns to the original image at index 0 with no media change.
    setSelection(null, 0);
  }

  public void onNetworkError() {
    // Skipped after release, when context is null.
    if (context != null) {
      available = false;
      UIUtils.displayToast(context, R.string.art_filter_no_network);
    }
  }

  public void setSelection(MediaInfo mediaInfo, int index) {
    mArtFilterImageView.setImageBitmap(null);
    mArtFilterImageView.setVisibility(View.INVISIBLE);
    if (mediaInfo != null) {
      this.mediaInfo = mediaInfo;
      updateCanUse();
    }
    // Flags change only when the index differs; the list is redrawn and scrolled to the start
    // either way.
    if (selectedIndex != index) {
      filters.get(index).selected = true;
      filters.get(selectedIndex).selected = false;
    }
    adapter.notifyDataSetChanged();
    mFilterRv.scrollToPosition(0);
    selectedIndex = index;
  }

  public String getSelectedFilterName() {
    // Index 0 and a failed load both report no filter name.
    if (available && lastSelectedIndex > 0) {
      return filters.get(lastSelectedIndex).name;
    }
    return null;
  }

  /**
   * True while the style is the chosen filter's; false once the screen is released.
   */
  public boolean isSelected(String style) {
    return filters != null && TextUtils.equals(filters.get(selectedIndex).style_name, style);
  }

  public void setFirstFilterUrl(String path) {
    // Points the first item's thumbnail at the cached source file.
    filters.get(0).url = path;
    adapter.notifyItemChanged(0);
  }

  public void showPreview(Bitmap bitmap) {
    mArtFilterImageView.setImageBitmap(bitmap);
    mArtFilterImageView.setVisibility(View.VISIBLE);
    // A shown preview marks the screen available again, so apply will send this bitmap.
    available = true;
  }

  public void animateOut(AnimationCallback callback) {
    EditAnimation.getInstance().animateOut(mBottomLayout, callback);
  }
}
