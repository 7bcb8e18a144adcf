/*
 * Row of six intensity buttons, numbered 0 to 5, that keeps one of them marked selected and
 * reports taps to a listener. setIndex stores the index and calls updateSelection. On its first
 * run, updateSelection looks up each button, tags it with its number and registers the panel as
 * its click handler, so taps do nothing until setIndex has run once. onClick reads the tag back,
 * updates the selection through setIndex, then notifies the listener.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ss.android.eyeu.R;

public class IntensitySelectPanel extends LinearLayout implements View.OnClickListener{

    private IntensitySelectListener listener;

    /**
     * Last index passed to setIndex; it stays 0 until the first call.
     */
    private int index;
    private View zeroButton;
    private View oneButton;
    private View twoButton;
    private View threeButton;
    private View fourButton;
    private View fiveButton;

    public IntensitySelectPanel(Context context) {
        super(context);
    }

    public IntensitySelectPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IntensitySelectPanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIndex(int index) {
        this.index = index;
        updateSelection(index);
    }

    public int getIndex() {
        return index;
    }

    public void setIntensitySelectListener(IntensitySelectListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, a tap changes neither the stored index nor the highlight. Example:
     * tapping the button tagged 3 stores 3, selects only that button and then calls
     * onIntensitySelected(3).
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            setIndex((Integer) view.getTag());
            listener.onIntensitySelected((Integer) view.getTag());
        }
    }

    /**
     * Each button is looked up and wired only while its field is still null, so later calls just
     * refresh the highlight.
     */
    private void updateSelection(int index) {
        if (zeroButton == null) {
            zeroButton = findViewById(R.id.intensity_zero);
            zeroButton.setOnClickListener(this);
            zeroButton.setTag(0);
        }
        if (oneButton == null) {
            oneButton = findViewById(R.id.intensity_one);
            oneButton.setOnClickListener(this);
            oneButton.setTag(1);
        }
        if (twoButton == null) {
            twoButton = findViewById(R.id.intensity_two);
            twoButton.setOnClickListener(this);
            twoButton.setTag(2);
        }
        if (threeButton == null) {
            threeButton = findViewById(R.id.intensity_three);
            threeButton.setOnClickListener(this);
            threeButton.setTag(3);
        }
        if (fourButton == null) {
            fourButton = findViewById(R.id.intensity_four);
            fourButton.setOnClickListener(this);
            fourButton.setTag(4);
        }
        if (fiveButton == null) {
            fiveButton = findViewById(R.id.intensity_five);
            fiveButton.setOnClickListener(this);
            fiveButton.setTag(5);
        }
        // All six are cleared first so at most one ends up selected; an index outside 0 to 5
        // leaves none selected.
        zeroButton.setSelected(false);
        oneButton.setSelected(false);
        twoButton.setSelected(false);
        threeButton.setSelected(false);
        fourButton.setSelected(false);
        fiveButton.setSelected(false);
        if (index == 0) {
            zeroButton.setSelected(true);
        } else if (index == 1) {
            oneButton.setSelected(true);
        } else if (index == 2) {
            twoButton.setSelected(true);
        } else if (index == 3) {
            threeButton.setSelected(true);
        } else if (index == 4) {
            fourButton.setSelected(true);
        } else if (index == 5) {
            fiveButton.setSelected(true);
        }
    }

    /**
     * Receives the tag (0 to 5) of the tapped button, after the panel has already updated its own
     * index and highlight.
     */
    public interface IntensitySelectListener {
        void onIntensitySelected(int index);
    }

}
