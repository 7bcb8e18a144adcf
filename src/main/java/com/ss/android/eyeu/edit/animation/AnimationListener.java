/*
 * Callbacks for the bottom panel animation's progress fraction and its end.
 */
package com.ss.android.eyeu.edit.animation;

/**
 * 动画监听接口
 */

public interface AnimationListener {
  void onAnimationProgress(float progress);

  void onAnimationEnd();
}
