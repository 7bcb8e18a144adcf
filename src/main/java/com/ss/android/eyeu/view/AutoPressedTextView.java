/*
 * A TextView that shows pressed feedback by dropping to 30% opacity on touch down and returning to
 * full opacity when the touch is lifted or cancelled.
 */
package com.ss.android.eyeu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class AutoPressedTextView extends TextView {
    public AutoPressedTextView(Context context) {
        super(context);
    }

    public AutoPressedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPressedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoPressedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The event is always passed on to super, so text selection, clicks and the returned value
     * follow TextView; events other than down, up and cancel leave the alpha as it is.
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
