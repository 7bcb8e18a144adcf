/*
 * A LinearLayout that dims itself to 30% opacity while pressed and restores full opacity when the
 * touch ends or is cancelled, giving pressed feedback to the whole row.
 */
package com.ss.android.eyeu.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class AutoPressedLinearLayout extends LinearLayout {
    public AutoPressedLinearLayout(Context context) {
        super(context);
    }

    public AutoPressedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPressedLinearLayout(Context context, @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, so this one must not be
     * called on older devices.
     */
    @TargetApi(21)
    public AutoPressedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Every event still reaches super after the alpha change, so the return value and click
     * handling follow LinearLayout; move events keep the dimmed state.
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
