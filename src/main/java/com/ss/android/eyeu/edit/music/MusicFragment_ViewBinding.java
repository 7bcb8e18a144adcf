/*
 * Binds the fragment's parent view, back button, title and music list to its fields by id in the
 * inflated layout, as onCreateView asks through ButterKnife.bind, and clears them on unbind; a
 * second unbind throws. initViews uses the back button and list, so binding must come before
 * onViewCreated.
 */
package com.ss.android.eyeu.edit.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.eyeu.R;

public class MusicFragment_ViewBinding implements Unbinder {
  private MusicFragment target;

  @UiThread
  public MusicFragment_ViewBinding(MusicFragment target, View source) {
    this.target = target;

    target.mParentView = Utils.findRequiredView(source, R.id.parent, "field 'mParentView'");
    target.mBackView = Utils.findRequiredView(source, R.id.iv_back, "field 'mBackView'");
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleText'", TextView.class);
    target.mMusicRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_music, "field 'mMusicRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mParentView = null;
    target.mBackView = null;
    target.mTitleText = null;
    target.mMusicRecyclerView = null;
  }
}
