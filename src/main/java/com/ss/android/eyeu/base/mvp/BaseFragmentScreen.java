package com.ss.android.eyeu.base.mvp;

import android.os.Bundle;
import android.view.View;

/**
 * Fragment 表现层基类：MvpFragment 把 Fragment 的生命周期转给它。
 * 隐藏时 setAnimating(true) 停止面板的动画与输入，显示时恢复；
 * onDestroy 时调用 release。
 */
public class BaseFragmentScreen {

  public void onViewCreated(View view, Bundle savedInstanceState) {
  }

  public void onDetach() {
  }

  public void onHiddenChanged(boolean hidden) {
    // hidden passes straight through: true when hidden, false when shown again.
    setAnimating(hidden);
  }

  public void onDestroyView() {
  }

  public void onDestroy() {
    // An override of onDestroy that skips super leaves release uncalled.
    release();
  }

  /**
   * True while the panel is hidden: its animation listener and input are off.
   */
  public void setAnimating(boolean animating) {
  }

  public void release() {
  }
}
