/*
 * Both touch hooks are gated on isEnabled, so a disabled pager neither takes touches from its
 * children nor pages itself.
 */
package com.ss.android.eyeu.edit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that stops paging while disabled (setEnabled(false) locks it during editing).
 */
public class EditViewPager extends ViewPager {

    public EditViewPager(Context context) {
        super(context);
    }

    public EditViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: while disabled the super call never runs, so no drag can begin. The same
        // check in onTouchEvent drops touches that reach the pager directly.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }
}
