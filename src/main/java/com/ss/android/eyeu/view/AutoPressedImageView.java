/*
 * An ImageView that drops to 30% opacity while a finger is down and returns to full opacity when
 * the touch is lifted or cancelled.
 */
package com.ss.android.eyeu.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class AutoPressedImageView extends ImageView {
    public AutoPressedImageView(Context context) {
        super(context);
    }

    public AutoPressedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPressedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument ImageView constructor exists only from API 21, so this one must not be
     * called on older devices.
     */
    @TargetApi(21)
    public AutoPressedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Changing the alpha is only a side effect: every event still goes to super, so clicks and the
     * return value behave as in a plain ImageView; move events leave the alpha unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.3f);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setAlpha(1.0f);
                break;
        }
        return super.onTouchEvent(event);
    }
}
