package com.ss.android.eyeu.base.mvp;

/**
 * 表现层基类：MvpActivity 把 Activity 的生命周期转给它；onDestroy 时调用 destroy 释放资源
 */
public class BaseScreen {

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStop() {
  }

  public void onRestart() {
  }

  public void onDestroy() {
    // An override of onDestroy that skips super leaves destroy uncalled.
    destroy();
  }

  /**
   * Releases what the screen holds; called once from onDestroy.
   */
  public void destroy() {
  }
}
