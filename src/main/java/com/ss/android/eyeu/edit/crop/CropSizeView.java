/*
 * Draws the outline of one aspect-ratio choice: a rectangle the size of the view, stroked 2dp wide
 * and colored by selection. Layout decides the size and shape, and setSelected only recolors the
 * paint and redraws.
 */
package com.ss.android.eyeu.edit.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DimenUtils;

public class CropSizeView extends View {
    private Paint paint;

    private boolean selected = false;

    private int unselectedColor;
    private int selectedColor;
    private int measuredWidth;
    private int measuredHeight;

    public CropSizeView(Context context) {
        super(context);
        initPaint(context);
    }

    public CropSizeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public CropSizeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Cached for onDraw so the outline follows the latest measured size.
        this.measuredWidth = getMeasuredWidth();
        this.measuredHeight = getMeasuredHeight();
    }

    @Override
    public void setSelected(boolean selected) {
        // super is not called, so the view's built-in selected state is untouched and only the
        // paint color follows this flag.
        this.selected = selected;

        paint.setColor(this.selected ? selectedColor : unselectedColor);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, measuredWidth, measuredHeight, paint);
    }

    /**
     * Every constructor calls this before any draw, so paint is set before setSelected or onDraw
     * use it; it starts unselected, matching the field's default.
     */
    private void initPaint(Context context) {
        this.unselectedColor = context.getResources().getColor(R.color.editor_crop_size_unselected);
        this.selectedColor = context.getResources().getColor(R.color.editor_crop_size_selected);
        int strokeWidth = DimenUtils.dp2px(context, 2);

        this.paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unselectedColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }
}
