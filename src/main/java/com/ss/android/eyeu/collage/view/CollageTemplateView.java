/*
 * Draws a template's cells as filled rectangles inside a frame that is as high as the view and
 * centred horizontally, as wide as it is high for 1:1 or three quarters of that for 3:4. Each cell
 * holds fractions {left, top, right, bottom} of the frame and is inset 2 px on every side. The
 * fill colour follows isSelected(), and setRatio and setTemplate each request a redraw.
 */
package com.ss.android.eyeu.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.collage.CollageConstant;
import com.ss.android.eyeu.model.CollageTemplate;

/**
 * Thumbnail of a collage template in the picker: its cells as blocks in a frame of the ratio,
 * highlighted while selected.
 */
public class CollageTemplateView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CollageTemplate template;
    private CollageConstant.RatioType ratio = CollageConstant.RatioType.oneToOne;

    public CollageTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(CollageConstant.RatioType ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public void setTemplate(CollageTemplate template) {
        this.template = template;
        invalidate();
    }

    public CollageTemplate getBindTemplate() {
        return template;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a template or cells nothing is drawn beyond the view's background.
        if (template == null || template.cells == null) {
            return;
        }
        // The frame is as high as the view and centred, 3:4 or square.
        float height = getHeight();
        // A 100 px high view at 3:4 gets a 75 px wide frame; in a 120 px wide view left is (120 -
        // 75) / 2 = 22.5.
        float width = ratio == CollageConstant.RatioType.oneToOne ? height : height * 3 / 4;
        float left = (getWidth() - width) / 2;
        // A fixed 2 pixels, not scaled by screen density.
        float border = 2;
        paint.setColor(getResources().getColor(isSelected() ? R.color.collage_template_selected : R.color.collage_template));
        for (float[] cell : template.cells) {
            // In that frame the cell {0, 0, 0.5, 1} becomes the rectangle from 24.5 to 58 across
            // and from 2 to 98 down.
            canvas.drawRect(left + cell[0] * width + border, cell[1] * height + border,
                    left + cell[2] * width - border, cell[3] * height - border, paint);
        }
    }
}
