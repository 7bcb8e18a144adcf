/*
 * Hosts the art-filter panel. init must supply the subjects, filters, first bitmap and media info
 * before the view is created. onCreateView then builds the screen and presenter and routes the
 * screen's style choices to presenter requests. Results come back on the main thread and are shown
 * only if their style is still selected; a null bitmap or an error leads to the network-error
 * path. The owning editor drives it afterwards through showSelection, reset, animateOut and
 * getSelectedFilterName.
 */
package com.ss.android.eyeu.edit.artfilter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.mvp.MvpFragment;
import com.ss.android.eyeu.edit.animation.AnimationCallback;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilter;
import com.ss.android.eyeu.media.DialogUtils;
import com.ss.android.eyeu.model.MediaInfo;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 艺术滤镜 fragment
 */

public class ArtFilterFragment extends MvpFragment<ArtFilterPresenter, ArtFilterScreen> {
  /**
   * Supplied by the owner through init; the screen pushes close and apply events into them.
   */
  private PublishSubject<Void> closeSubject;
  private PublishSubject<Bitmap> applySubject;
  private List<ArtFilter> filters;
  private Bitmap initialBitmap;
  private MediaInfo mediaInfo;

  public void init(PublishSubject<Void> closeSubject,
                   PublishSubject<Bitmap> applySubject,
                   List<ArtFilter> filters, Bitmap initialBitmap,
                   MediaInfo mediaInfo) {
    this.applySubject = applySubject;
    this.closeSubject = closeSubject;
    this.filters = filters;
    this.initialBitmap = initialBitmap;
    this.mediaInfo = mediaInfo;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    if (applySubject == null) {
      // Recreated by the system without init: the editor that opened it is gone, so the
      // fragment removes itself and shows nothing.
      getFragmentManager().beginTransaction().remove(this).commit();
      return null;
    }
    View root = inflater.inflate(R.layout.fragment_art_filter, container, false);
    screen = new ArtFilterScreen(getActivity(), root, closeSubject, applySubject, filters, mediaInfo);
    presenter = new ArtFilterPresenter(getActivity(), screen);

    // Each style emission shows a loading dialog and starts a new request; earlier requests are
    // not cancelled, but only the result for the style still chosen reaches the screen.
    subscribe(screen.styleSubject, (style) -> {
      loadFilter(style);
    });

    // Saves the first image in the background; a request made before that finishes waits briefly
    // in the presenter.
    presenter.prepareSource(initialBitmap);
    // The reference is dropped once handed over; later images arrive through showSelection.
    initialBitmap = null;

    return root;
  }

  private void loadFilter(String style) {
    // One dialog per request, dismissed on both success and error, even when the result is then
    // discarded.
    final Dialog dialog = DialogUtils.createLoadingDialog(getActivity(), getString(R.string.art_filter_loading));
    Observable<Bitmap> bitmapObservable = presenter.fetchFilter(style);
    bitmapObservable.observeOn(AndroidSchedulers.mainThread()).subscribe((bitmap) -> {
      dialog.dismiss();
      // The selection is read at delivery time, so a slower response for an earlier style is
      // ignored.
      if (!screen.isSelected(style)) {
        return;
      }
      if (bitmap == null) {
        screen.onNetworkError();
      } else {
        screen.showPreview(bitmap);
      }
    }, (Throwable error) -> {
      dialog.dismiss();
      Logger.e("ArtFilterFragment", Log.getStackTraceString(error));
      if (!screen.isSelected(style)) {
        return;
      }
      screen.onNetworkError();
    });
  }

  public String getSelectedFilterName() {
    return screen.getSelectedFilterName();
  }

  /**
   * A null bitmap keeps the current source image; index picks the filter to mark, 0 being the
   * original.
   */
  public void showSelection(Bitmap bitmap, MediaInfo mediaInfo, int index) {
    if (bitmap != null) {
      presenter.prepareSource(bitmap);
    }
    screen.setSelection(mediaInfo, index);
  }

  public void reset() {
    // The presenter is reset first, dropping uploaded digests, then the screen returns to the
    // original image.
    presenter.reset();
    screen.reset();
  }

  public void animateOut(AnimationCallback callback) {
    screen.animateOut(callback);
  }

  @Override
  public void onDestroy() {
    // Held references are cleared before the base class teardown.
    filters = null;
    applySubject = null;
    closeSubject = null;
    super.onDestroy();
  }
}
