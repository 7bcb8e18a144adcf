/*
 * Each method here does nothing, so an override needs no super call.
 */
package com.ss.android.eyeu.base.mvp;

/**
 * 业务逻辑基类：MvpActivity 把 Activity 的生命周期转给它，子类按需覆盖
 */
public class BasePresenter {

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStop() {
  }

  public void onRestart() {
  }

  public void onDestroy() {
  }
}
