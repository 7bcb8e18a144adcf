/*
 * Binds the album image, album name and check mark views of one music row to the fields of a
 * MusicAdapter.Holder, looking each up by id in the row view, and clears those fields on unbind.
 * The Holder constructor creates it through ButterKnife.bind.
 */
package com.ss.android.eyeu.edit.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;

public class MusicAdapter$Holder_ViewBinding implements Unbinder {
  private MusicAdapter.Holder target;

  @UiThread
  public MusicAdapter$Holder_ViewBinding(MusicAdapter.Holder target, View source) {
    this.target = target;

    target.albumImage = Utils.findRequiredViewAsType(source, R.id.iv_album, "field 'albumImage'", ImageView.class);
    target.albumName = Utils.findRequiredViewAsType(source, R.id.tv_album_name, "field 'albumName'", TextView.class);
    target.checkImage = Utils.findRequiredViewAsType(source, R.id.iv_checked, "field 'checkImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicAdapter.Holder target = this.target;
    // A second unbind finds the target already dropped and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumImage = null;
    target.albumName = null;
    target.checkImage = null;
  }
}
