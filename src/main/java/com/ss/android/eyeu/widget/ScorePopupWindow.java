/*
 * Shows a full-screen rating prompt as a popup and, while it is visible, replays a star animation
 * once a second. Every show override posts a self-reposting Runnable to a Handler, and dismiss
 * removes it. A tap on like, the fifth star or the hand records that the app was scored and opens
 * the store listing. Dislike records it and opens the help screen, and close or the backdrop only
 * dismiss. Each choice logs a praise event whose step value tells the three apart.
 */
package com.ss.android.eyeu.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.analytics.ExtendedEventLogger;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.setting.SettingHelpActivity;

public class ScorePopupWindow extends PopupWindow {
    private ImageView firstStar;
    private ImageView secondStar;
    private ImageView thirdStar;
    private ImageView fourthStar;
    private ImageView fifthStar;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the popup must be built
     * on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Plays one cycle, then reposts itself 1000 ms later, and runs until dismiss removes it. A
     * cycle runs for 250 ms (five stars at 50 ms each, in parallel with the 250 ms hand pulse), so
     * each second has about 750 ms of rest.
     */
    private Runnable starAnimationLoop = new Runnable() {
        @Override
        public void run() {
            ScorePopupWindow.this.playStarAnimation();
            ScorePopupWindow.this.handler.postDelayed(this, 1000L);
        }
    };
    private Context context;
    private AppSettings appSettings;
    private ImageView hand;
    private Drawable backgroundDrawable;
    private View contentView;
    private AnimatorSet starAnimator;
    /**
     * rl_innerContainer also gets this listener but has no case here, so taps on the card are
     * consumed and do not reach rl_container's dismiss.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.iv_like:
                case R.id.iv_fifth_star:
                case R.id.iv_hand:
                    // The scored flag is saved before the window closes and before the store
                    // listing opens.
                    ScorePopupWindow.this.appSettings.setHasScoredApp(true);
                    ScorePopupWindow.this.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + ScorePopupWindow.this.context.getPackageName()));
                    // If no installed app handles the market URI, nothing opens, but the window is
                    // still dismissed and the event is still logged.
                    if (intent.resolveActivity(ScorePopupWindow.this.getContext().getPackageManager()) != null) {
                        ScorePopupWindow.this.context.startActivity(intent);
                    }

                    ExtendedEventLogger.logEventWithStringParam("praise", "step", "good");
                    break;
                case R.id.iv_dislike:
                    ScorePopupWindow.this.appSettings.setHasScoredApp(true);
                    ScorePopupWindow.this.dismiss();
                    Intent helpIntent = new Intent(ScorePopupWindow.this.context, SettingHelpActivity.class);
                    ScorePopupWindow.this.context.startActivity(helpIntent);
                    ExtendedEventLogger.logEventWithStringParam("praise", "step", "bad");
                    break;
                case R.id.rl_container:
                case R.id.iv_close:
                    ScorePopupWindow.this.dismiss();
                    // Last case of the switch, so no break is needed.
                    ExtendedEventLogger.logEventWithStringParam("praise", "step", "down");
            }

        }
    };

    public ScorePopupWindow(Context context) {
        this.context = context;
        this.appSettings = AppSettings.getInstance();
        this.contentView = LayoutInflater.from(context).inflate(R.layout.score_popup_window, null);
        this.bindViews();
        this.setupWindow();
        this.bindClickListeners();
    }

    /**
     * Keeps the background in step with outside touches. The stored drawable, transparent by
     * default, is installed only while outside touches are on, because PopupWindow relies on a
     * background to handle touches outside it on older platform versions.
     */
    @Override
    public void setOutsideTouchable(boolean outsideTouchable) {
        super.setOutsideTouchable(outsideTouchable);
        if (outsideTouchable) {
            if (this.backgroundDrawable == null) {
                this.backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
            }

            super.setBackgroundDrawable(this.backgroundDrawable);
        } else {
            super.setBackgroundDrawable(null);
        }

    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        this.backgroundDrawable = background;
        this.setOutsideTouchable(this.isOutsideTouchable());
    }

    private void bindViews() {
        this.firstStar = this.contentView.findViewById(R.id.iv_first_star);
        this.secondStar = this.contentView.findViewById(R.id.iv_second_star);
        this.thirdStar = this.contentView.findViewById(R.id.iv_third_star);
        this.fourthStar = this.contentView.findViewById(R.id.iv_forth_star);
        this.fifthStar = this.contentView.findViewById(R.id.iv_fifth_star);
        this.hand = this.contentView.findViewById(R.id.iv_hand);
    }

    private void setupWindow() {
        // MATCH_PARENT in both directions lets the rl_container backdrop cover the screen and
        // catch taps.
        this.setAnimationStyle(android.R.style.Animation_Dialog);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(this.contentView);
        // Goes through the override above, which installs the transparent background.
        this.setOutsideTouchable(true);
        // With focus off, key events such as back go to the window underneath, not to this popup.
        this.setFocusable(false);
    }

    private void bindClickListeners() {
        this.contentView.findViewById(R.id.rl_container).setOnClickListener(this.clickListener);
        this.contentView.findViewById(R.id.rl_innerContainer).setOnClickListener(this.clickListener);
        this.contentView.findViewById(R.id.iv_close).setOnClickListener(this.clickListener);
        this.contentView.findViewById(R.id.iv_like).setOnClickListener(this.clickListener);
        this.contentView.findViewById(R.id.iv_dislike).setOnClickListener(this.clickListener);
        this.fifthStar.setOnClickListener(this.clickListener);
        this.hand.setOnClickListener(this.clickListener);
    }

    private void startAnimationLoop() {
        // Runs the first cycle on the next Handler pass; the Runnable then schedules each later
        // one.
        this.handler.post(this.starAnimationLoop);
    }

    private void playStarAnimation() {
        // The animator is built lazily on the first cycle and reused, and start() restarts it each
        // second. onAnimationStart turns all five stars white, and each star's end listener
        // colours it in turn. For example, the first star turns colour at about 50 ms and the
        // fifth at about 250 ms.
        if (this.starAnimator == null) {
            AnimatorSet starSetAnim = new AnimatorSet();
            starSetAnim.playSequentially(this.createStarAnimator(this.firstStar), this.createStarAnimator(this.secondStar), this.createStarAnimator(this.thirdStar), this.createStarAnimator(this.fourthStar), this.createStarAnimator(this.fifthStar));
            // AnimatorSet.setDuration applies 50 ms to each child, so the five sequential stars
            // take 250 ms together.
            starSetAnim.setDuration(50L);
            // The hand shrinks to 80% and returns over 250 ms, in step with the star sweep.
            PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0F, 0.8F, 1.0F);
            PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0F, 0.8F, 1.0F);
            ObjectAnimator handAnimator = ObjectAnimator.ofPropertyValuesHolder(this.hand, scaleXValuesHolder, scaleYValuesHolder);
            handAnimator.setDuration(250L);
            this.starAnimator = new AnimatorSet();
            this.starAnimator.playTogether(starSetAnim, handAnimator);
            this.starAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ScorePopupWindow.this.firstStar.setImageResource(R.drawable.score_white_star);
                    ScorePopupWindow.this.secondStar.setImageResource(R.drawable.score_white_star);
                    ScorePopupWindow.this.thirdStar.setImageResource(R.drawable.score_white_star);
                    ScorePopupWindow.this.fourthStar.setImageResource(R.drawable.score_white_star);
                    ScorePopupWindow.this.fifthStar.setImageResource(R.drawable.score_white_star);
                }
            });
        }

        this.starAnimator.start();
    }

    private Animator createStarAnimator(final ImageView star) {
        // Each star grows to 110% and back, then switches to the coloured image when its animation
        // ends.
        PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0F, 1.1F, 1.0F);
        PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0F, 1.1F, 1.0F);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(star, scaleXValuesHolder, scaleYValuesHolder);
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                star.setImageResource(R.drawable.score_color_star);
            }
        });
        return scaleAnimator;
    }

    /**
     * The click handler uses this to reach the package manager when checking the store intent.
     */
    public Context getContext() {
        return this.context;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Each show variant calls the superclass first, then starts the loop.
        super.showAtLocation(parent, gravity, x, y);
        this.startAnimationLoop();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        this.startAnimationLoop();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        this.startAnimationLoop();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        this.startAnimationLoop();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // removeCallbacks drops every pending post of the loop. An animation cycle already running
        // is not cancelled and plays to its end.
        this.handler.removeCallbacks(this.starAnimationLoop);
    }
}
