package com.ss.android.eyeu.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.common.utility.BitmapUtils;
import com.ss.android.eyeu.collage.CollageConstant;
import com.ss.android.eyeu.model.CollageTemplate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lays the photos into the cells of a collage template, each photo filling its cell (centre crop),
 * on a white ground with a thin white border around each cell. Shows the collage at the chosen
 * ratio and exports it at any size.
 */
public class CollageView extends View {

    /**
     * Photos are decoded to at most this size, the long side of the largest export.
     */
    private static final int MAX_PHOTO_SIZE = 1440;

    /**
     * Border around each cell, as a fraction of the collage width.
     */
    private static final float BORDER = 0.005f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private CollageTemplate template;
    private CollageConstant.RatioType ratio = CollageConstant.RatioType.oneToOne;
    /**
     * Photo i fills cell i. Empty until photos are set, so only white is drawn.
     */
    private Bitmap[] photos = new Bitmap[0];

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing is redrawn until apply.
     */
    public CollageView setTemplate(CollageTemplate template) {
        this.template = template;
        return this;
    }

    public CollageView setRatio(CollageConstant.RatioType ratio) {
        this.ratio = ratio;
        return this;
    }

    /**
     * Shows the template and ratio that were set.
     */
    public void apply() {
        // A new ratio changes the measured height, so layout is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Decodes the photos, then shows them in the template at the ratio.
     */
    public void setTemplate(CollageTemplate template, String[] paths, CollageConstant.RatioType ratio) {
        // Decodes on the calling thread. A null entry leaves its cell white.
        photos = new Bitmap[paths.length];
        for (int i = 0; i < paths.length; i++) {
            photos[i] = BitmapUtils.decodeBitmap(paths[i], MAX_PHOTO_SIZE, MAX_PHOTO_SIZE);
        }
        setTemplate(template).setRatio(ratio).apply();
    }

    /**
     * @return the collage drawn at width x height, or null with no template
     */
    public Bitmap exportBitmap(int width, int height) {
        if (template == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawCollage(new Canvas(bitmap), width, height);
        return bitmap;
    }

    /**
     * Only the photo count is reported.
     */
    public JSONObject getTrackEventJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("photo_count", photos.length);
        return json;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As wide as allowed, as high as the ratio asks; narrower when that height does not fit.
        float heightPerWidth = ratio == CollageConstant.RatioType.oneToOne ? 1f : 4f / 3f;
        // At 1080 wide, 3:4 wants 1440 high; if only 1200 fits, height becomes 1200 and width 900.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round(width * heightPerWidth);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > MeasureSpec.getSize(heightMeasureSpec)) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = Math.round(height / heightPerWidth);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCollage(canvas, getWidth(), getHeight());
    }

    private void drawCollage(Canvas canvas, int width, int height) {
        canvas.drawColor(Color.WHITE);
        if (template == null || template.cells == null) {
            return;
        }
        // The border scales with width, so an export keeps the view's proportions; 1080 wide gives
        // 5.4 px.
        float border = width * BORDER;
        // Cells or photos beyond the shorter of the two lists are skipped.
        for (int i = 0; i < template.cells.length && i < photos.length; i++) {
            float[] cell = template.cells[i];
            Bitmap photo = photos[i];
            if (photo == null) {
                continue;
            }
            RectF dst = new RectF(cell[0] * width + border, cell[1] * height + border,
                    cell[2] * width - border, cell[3] * height - border);
            // The middle part of the photo that has the cell's shape.
            float scale = Math.max(dst.width() / photo.getWidth(), dst.height() / photo.getHeight());
            float srcWidth = dst.width() / scale;
            float srcHeight = dst.height() / scale;
            float left = (photo.getWidth() - srcWidth) / 2;
            float top = (photo.getHeight() - srcHeight) / 2;
            Rect src = new Rect(Math.round(left), Math.round(top), Math.round(left + srcWidth), Math.round(top + srcHeight));
            canvas.drawBitmap(photo, src, dst, paint);
        }
    }
}
