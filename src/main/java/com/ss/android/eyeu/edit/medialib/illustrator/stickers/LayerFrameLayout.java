package com.ss.android.eyeu.edit.medialib.illustrator.stickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layer over the picture that takes touches only while touchable; otherwise they fall through
 * to the views below.
 */
public class LayerFrameLayout extends FrameLayout {

    public interface TouchListener {
        /** A touch on the layer starts. */
        void onTouch();

        /** A tap that hit no sticker. */
        void onClick();
    }

    protected TouchListener touchListener;
    /**
     * Starts true, so a new layer takes touches until setTouchable(false) is called.
     */
    protected boolean touchable = true;

    public LayerFrameLayout(Context context) {
        super(context);
    }

    public LayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEventListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While not touchable, the whole gesture returns false before any child sees it. A false
        // down means the parent stops sending this gesture here, so views below can take it.
        return touchable && super.dispatchTouchEvent(ev);
    }
}
