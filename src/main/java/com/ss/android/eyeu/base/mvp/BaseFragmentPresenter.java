package com.ss.android.eyeu.base.mvp;

import android.os.Bundle;
import android.view.View;

/**
 * Fragment 业务逻辑基类：MvpFragment 把 Fragment 的生命周期转给它；onDestroy 时调用 release
 */
public class BaseFragmentPresenter {

  public void onViewCreated(View view, Bundle savedInstanceState) {
  }

  public void onDetach() {
  }

  public void onHiddenChanged(boolean hidden) {
  }

  public void onDestroyView() {
  }

  public void onDestroy() {
    // An override of onDestroy that skips super leaves release uncalled.
    release();
  }

  /**
   * Drops what the presenter holds; called once from onDestroy.
   */
  public void release() {
  }
}
