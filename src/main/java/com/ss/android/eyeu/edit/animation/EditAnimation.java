/*
 * Drives the edit page's transitions between a main view and a bottom panel. It uses chained 200
 * ms ValueAnimators on one shared singleton. setViews must run before any animation so the three
 * views are set. release clears the listeners, drops the views and raises the cancelled flag,
 * which each animator callback checks, so chained steps stop once released. hideWithMargin fades
 * and slides the main view away, then grows bottomContainer's bottom margin while forwarding
 * progress and the end to registered AnimationListeners; animateOut pushes a view down and then
 * fades the main view back in. Exceptions thrown while setting up an animation, such as from views
 * that are not set, are caught and logged.
 */
package com.ss.android.eyeu.edit.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.article.common.utility.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑页动画
 */

public class EditAnimation {
  /**
   * Lazily created shared instance; every screen that registers a listener talks to this one
   * object.
   */
  private static EditAnimation instance;

  private View mainView, slideView, bottomContainer;
  private List<AnimationListener> listeners = new ArrayList<>();
  /**
   * Set by release and cleared by setViews; while true, pending animator callbacks return before
   * touching views, which are null by then.
   */
  private boolean cancelled = false;

  private EditAnimation() {

  }

  public static EditAnimation getInstance() {
    if (instance == null) {
      instance = new EditAnimation();
    }
    return instance;
  }

  /**
   * Must precede any animation call; it also re-arms animations after an earlier release by
   * clearing cancelled.
   */
  public void setViews(View mainView, View slideView, View bottomContainer) {
    this.mainView = mainView;
    this.slideView = slideView;
    this.bottomContainer = bottomContainer;
    cancelled = false;
  }

  /**
   * Backed by an ArrayList, so a listener added twice is notified twice, and each remove drops one
   * occurrence.
   */
  public void addListener(AnimationListener listener) {
    listeners.add(listener);
  }

  public void removeListener(AnimationListener listener) {
    listeners.remove(listener);
  }

  /**
   * 隐藏，布局向下位移一个高度
   */
  public void hideWithMargin(final int bottomMargin, final AnimationCallback callback) {
    try {
      // Start position and height are captured once, so every frame computes y from the same base:
      // with startY 800 and height 300, fraction 0.5 places slideView at 950.
      final float startY = slideView.getY();
      final float offset = slideView.getHeight();

      // The animated value runs from 1 to 0 and is used directly as mainView's alpha, while the
      // fraction, from 0 to 1, drives the slide.
      final ValueAnimator animator = ValueAnimator.ofFloat(1, 0).setDuration(200);
      animator.addUpdateListener((ValueAnimator animation) -> {
        if (cancelled) return;
        float alpha = (float) animation.getAnimatedValue();
        mainView.setAlpha(alpha);
        float y = startY + animation.getAnimatedFraction() * offset;
        slideView.setY(y);
      });
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
          if (cancelled) return;
          if (callback != null) callback.onMainHideStart();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          if (cancelled) return;
          // The main view is hidden only after the fade completes, and then the second stage
          // raises the panel.
          mainView.setVisibility(View.INVISIBLE);
          if (callback != null) callback.onMainHideEnd();

          // Second stage: the bottom margin goes from 0 to bottomMargin over another 200 ms, so
          // the whole sequence takes about 400 ms.
          ValueAnimator marginAnimator = ValueAnimator.ofInt(0, bottomMargin).setDuration(200);
          marginAnimator.addUpdateListener((ValueAnimator animator) -> {
            if (cancelled) return;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
            params.bottomMargin = (int) animator.getAnimatedValue();
            bottomContainer.setLayoutParams(params);
            // A copy is iterated, so a listener may remove itself inside its callback.
            for (AnimationListener listener : new ArrayList<>(listeners)) {
              // Listeners receive the fraction, not the margin in pixels; ArtFilterScreen maps it
              // onto its own layout.
              listener.onAnimationProgress(animator.getAnimatedFraction());
            }
          });
          marginAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              if (cancelled) return;
              // onPanelEnterEnd fires before the listeners' onAnimationEnd.
              if (callback != null) callback.onPanelEnterEnd();
              for (AnimationListener listener : new ArrayList<>(listeners)) {
                listener.onAnimationEnd();
              }
            }
          });
          marginAnimator.start();
        }
      });
      animator.start();
    } catch (Throwable t) {
      Logger.e("EditAnimation", Log.getStackTraceString(t));
    }
  }

  /**
   * 只做透明度位移动画
   */
  public void hide(AnimationCallback callback) {
    // Same fade and slide as the first stage of hideWithMargin, without the margin stage or any
    // listener notification.
    try {
      final float startY = slideView.getY();
      final float offset = slideView.getHeight();

      final ValueAnimator animator = ValueAnimator.ofFloat(1, 0).setDuration(200);
      animator.addUpdateListener((ValueAnimator animation) -> {
        if (cancelled) return;
        float alpha = (float) animation.getAnimatedValue();
        mainView.setAlpha(alpha);
        float y = startY + animation.getAnimatedFraction() * offset;
        slideView.setY(y);
      });
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
          if (cancelled) return;
          if (callback != null) callback.onMainHideStart();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          if (cancelled) return;
          mainView.setVisibility(View.INVISIBLE);
          if (callback != null) callback.onMainHideEnd();
        }
      });
      animator.start();
    } catch (Throwable t) {
      Logger.e("EditAnimation", Log.getStackTraceString(t));
    }
  }

  public void show() {
    try {
      final float startY = slideView.getY();
      // The offset is negative, so y moves up by one height from the current position, the reverse
      // of hide's downward slide.
      final float offset = -slideView.getHeight();
      // Made visible before the fade-in starts so the alpha change is seen from the first frame;
      // show calls no callback.
      mainView.setVisibility(View.VISIBLE);

      final ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(200);
      animator.addUpdateListener((ValueAnimator animation) -> {
        if (cancelled) return;
        float alpha = (float) animation.getAnimatedValue();
        mainView.setAlpha(alpha);
        float y = startY + animation.getAnimatedFraction() * offset;
        slideView.setY(y);
      });
      animator.start();
    } catch (Throwable t) {
      Logger.e("EditAnimation", Log.getStackTraceString(t));
    }
  }

  /**
   * view's bottom margin goes from 0 to -height while bottomContainer's shrinks from height to 0,
   * both computed from view's height rather than the current margins: with height 480, fraction
   * 0.25 gives -120 and 360.
   */
  public void animateOut(View view, AnimationCallback callback) {
    try {
      final int height = view.getHeight();
      final ValueAnimator outAnimator = ValueAnimator.ofInt(0, -height).setDuration(200);
      outAnimator.addUpdateListener(animation -> {
        if (cancelled) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = (int) animation.getAnimatedValue();
        view.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
        float fraction = 1 - animation.getAnimatedFraction();
        params.bottomMargin = (int) (height * fraction);
        bottomContainer.setLayoutParams(params);
      });
      outAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          if (cancelled) return;
          // The main view reappears only after the panel has left, and onMainShowStart fires at
          // this point, not when animateOut is called.
          mainView.setVisibility(View.VISIBLE);
          if (callback != null) callback.onMainShowStart();

          final ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(200);
          // Read here, after the first stage, so the slide starts from slideView's position at
          // that moment.
          final float startY = slideView.getY();
          final float offset = -slideView.getHeight();
          animator.addUpdateListener((ValueAnimator valueAnimator) -> {
            if (cancelled) return;
            float alpha = (float) valueAnimator.getAnimatedValue();
            mainView.setAlpha(alpha);
            float y = startY + valueAnimator.getAnimatedFraction() * offset;
            slideView.setY(y);
          });
          animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              if (cancelled) return;
              if (callback != null) callback.onMainShowEnd();
            }
          });
          animator.start();
        }
      });
      outAnimator.start();
      // Called right after start, before any frame runs; if setup throws earlier, it is never
      // called.
      if (callback != null) callback.onPanelExitStart();
    } catch (Throwable t) {
      Logger.e("EditAnimation", Log.getStackTraceString(t));
    }
  }

  /**
   * After this, callbacks from running animators see cancelled and stop, and the singleton no
   * longer holds the views; setViews must run again before the next animation.
   */
  public void release() {
    listeners.clear();
    mainView = null;
    slideView = null;
    bottomContainer = null;
    cancelled = true;
  }
}
