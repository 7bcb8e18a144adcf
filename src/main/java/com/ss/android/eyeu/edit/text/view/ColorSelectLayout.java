/*
 * Shows a horizontal row of color swatches for picking a color. Construction fixes a 44dp side
 * padding, the width left between the paddings and a 32dp swatch size. showColors then builds one
 * ColorItemView per color, spaces them evenly, and wires each click to select that swatch, clear
 * the others and report the color and its position to the listener. selectColor changes the
 * highlight from outside without notifying the listener.
 */
package com.ss.android.eyeu.edit.text.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ss.android.eyeu.edit.medialib.illustrator.util.DimenUtils;
import com.ss.android.eyeu.edit.medialib.illustrator.util.ScreenUtils;

public class ColorSelectLayout extends LinearLayout{
    private int availableWidth;
    private int horizontalPadding;
    private int itemSize;

    private ColorSelectListener colorSelectListener;

    public ColorSelectLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ColorSelectLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ColorSelectLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorSelectLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        horizontalPadding = DimenUtils.dp2px(context, 44.0f);
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
        // The width comes from the whole screen, not from this view, so the spacing fits only when
        // the layout spans the screen width.
        availableWidth = ScreenUtils.getScreenSize(context).x - horizontalPadding * 2;
        itemSize = DimenUtils.dp2px(context, 32.0f);
    }

    public void setColorList(int[] colorList) {
        // Marks the first color as selected, so the array needs at least one entry.
        showColors(colorList, colorList[0]);
    }

    public void showColors(final int[] colors, int selectedColor) {
        final int size = colors.length;
        // spread the items evenly over the width left after padding
        int itemMargin = (availableWidth - itemSize * size) / (size - 1);
        for (int i = 0; i < size; ++i) {
            // Final copy of the loop index, so each click lambda keeps its own position.
            final int index = i;
            final ColorItemView colorItem = new ColorItemView(getContext());
            LayoutParams params = new LayoutParams(itemSize, itemSize);
            params.gravity = Gravity.CENTER_VERTICAL;
            // Only the first swatch has no left margin, so n swatches have n - 1 gaps, which
            // matches the divisor above. For example, a 1080px screen at 3x density gives padding
            // 132, available width 816 and swatch 96. Six colors leave 816 - 576 = 240, so each
            // gap is 48px.
            if (index == 0) {
                colorItem.bindColor(getContext(), colors[i], colors[i] == selectedColor);
            } else {
                params.leftMargin = itemMargin;
                colorItem.bindColor(getContext(), colors[i], colors[i] == selectedColor);
            }
            addView(colorItem, params);
            colorItem.setOnClickListener(view -> {
                // Assumes children 0 to size-1 are these swatches in order. The clicked swatch is
                // selected before the listener runs.
                for (int j = 0; j < size; ++j) {
                    ColorItemView colorItemView = (ColorItemView) getChildAt(j);
                    if (j == index) {
                        colorItemView.setSelected(true);
                    } else {
                        colorItemView.setSelected(false);
                    }
                }
                if (colorSelectListener != null) {
                    colorSelectListener.onColorSelected(colors[index], index);
                }
            });
        }
    }

    /**
     * Selects every child whose color equals the argument, so duplicate colors all light up. The
     * listener is not called.
     */
    public void selectColor(int color) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            ColorItemView colorItemView = (ColorItemView) getChildAt(i);
            if (colorItemView.getColor() == color) {
                colorItemView.setSelected(true);
            } else {
                colorItemView.setSelected(false);
            }
        }
    }

    public void setColorSelectListener(ColorSelectListener listener) {
        this.colorSelectListener = listener;
    }

    public interface ColorSelectListener {
        void onColorSelected(int color, int position);
    }
}
