package com.ss.android.eyeu.edit.animation;

/**
 * EditAnimation 各阶段的回调，默认空实现
 */
public class AnimationCallback {

  /** The main views start fading out. */
  public void onMainHideStart() {
  }

  /** The main views are hidden. */
  public void onMainHideEnd() {
  }

  /** The panel has finished moving in. */
  public void onPanelEnterEnd() {
  }

  /** The panel starts moving out. */
  public void onPanelExitStart() {
  }

  /** The main views start fading back in. */
  public void onMainShowStart() {
  }

  /** The main views are shown again. */
  public void onMainShowEnd() {
  }
}
