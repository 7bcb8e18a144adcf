/*
 * A round colour swatch that draws an outer ring with the colour dot inside it. The ring is white
 * and thick when selected, and grey and thin otherwise.
 */
package com.ss.android.eyeu.edit.text.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ss.android.eyeu.edit.medialib.illustrator.util.DimenUtils;

/**
 * 颜色圆点，选中时外加一圈白环
 */
public class ColorItemView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private float ringWidth;

    public ColorItemView(Context context) {
        super(context);
    }

    public void bindColor(Context context, int color, boolean selected) {
        this.color = color;
        // The ring width is 3 dp in pixels; unselected items use a third of it.
        this.ringWidth = DimenUtils.dp2px(context, 3);
        setSelected(selected);
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The outer circle uses the smaller half-side, so a 60x40 view gets radius 20.
        float radius = Math.min(cx, cy);
        // a grey ring keeps a white dot visible on a light background
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isSelected() ? Color.WHITE : Color.GRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(color);
        // The colour circle is inset by the ring width, which leaves the outer circle showing as
        // the ring.
        canvas.drawCircle(cx, cy, radius - (isSelected() ? ringWidth : ringWidth / 3), paint);
    }
}
