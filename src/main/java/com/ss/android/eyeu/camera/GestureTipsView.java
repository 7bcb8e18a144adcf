/*
 * Shows a looping gesture hint. Once inflated, it finds a hand image and a bar image, loads an
 * animator for each from resources and starts both, and each animator restarts itself when it
 * ends. At the start of every pass the view is reset to transparent, and the bar to zero height,
 * so each loop begins from the same state. A tap anywhere on the view cancels both animators and
 * removes the view from layout.
 */
package com.ss.android.eyeu.camera;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ss.android.eyeu.R;

public class GestureTipsView extends RelativeLayout {

    private View handView;
    private View barView;
    private Animator handAnimator;
    private Animator barAnimator;

    public GestureTipsView(Context context) {
        super(context);
    }

    public GestureTipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child views exist only after inflation finishes, so the lookups and animator setup happen
     * here rather than in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews(getContext());
    }

    public void initViews(Context context) {
        handView = findViewById(R.id.iv_hand);
        barView = findViewById(R.id.iv_bar);
        // Putting the pivot at the bar's full height makes scaleY grow the bar upward from its
        // bottom edge instead of from its middle.
        barView.setPivotY(context.getResources().getDimension(R.dimen.gesture_tips_bar_height));

        handAnimator = AnimatorInflater.loadAnimator(context, R.animator.anim_gesture_hand);
        barAnimator = AnimatorInflater.loadAnimator(context, R.animator.anim_gesture_bar);
        handAnimator.setTarget(handView);
        barAnimator.setTarget(barView);

        // Both animators use the same 500 ms delay, which keeps hand and bar starting together on
        // the first pass and on every restart.
        handAnimator.setStartDelay(500);
        barAnimator.setStartDelay(500);

        handAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                handView.setAlpha(0f);
                handView.setTranslationY(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                handAnimator.start();
            }
        });

        barAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                barView.setAlpha(0f);
                barView.setScaleY(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                barAnimator.start();
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stopAndHide();
            }
        });

        handAnimator.start();
        barAnimator.start();
    }

    private void stopAndHide() {
        handAnimator.cancel();
        barAnimator.cancel();
        setVisibility(GONE);
    }

}
