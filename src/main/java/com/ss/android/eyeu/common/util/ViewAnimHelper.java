/*
 * Static helpers for showing and hiding views: animateIn fades and scales a view in, and fadeOut
 * fades its alpha to zero. Both run for 300 ms and start at once.
 */
package com.ss.android.eyeu.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

public class ViewAnimHelper {
  private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

  /**
   * Alpha goes from 0 to 1 while both scales grow from 0.8 to 1, and the overshoot interpolator
   * briefly scales past 1 before settling. The view is made VISIBLE when the animation starts, so
   * an invisible or gone view can appear.
   */
  public static void animateIn(final View view) {
    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
    ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1f);
    ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1f);

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(alphaAnimator, scaleAnimatorX, scaleAnimatorY);
    animatorSet.setDuration(300);
    animatorSet.setInterpolator(new OvershootInterpolator());

    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
      }
    });
    animatorSet.start();
  }

  public static void fadeOut(View view, boolean disableAfter) {
    // Starts from the current alpha, so a view that is already partly faded carries on from where
    // it is.
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0);
    animator.setDuration(300);
    if (disableAfter) {
      view.setVisibility(View.INVISIBLE);
    }
    animator.start();
  }
}
