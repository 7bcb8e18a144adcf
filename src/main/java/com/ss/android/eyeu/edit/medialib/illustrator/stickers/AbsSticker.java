package com.ss.android.eyeu.edit.medialib.illustrator.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

/**
 * One sticker of a StickersFrameLayout: a child view as large as the layer that draws its content
 * through a matrix (move, scale, rotate). A selected sticker shows a frame and, at its top-left
 * corner, the delete handle.
 */
public abstract class AbsSticker extends View {

    public enum StickersType {
        IMAGE
    }

    public interface DeleteListener {
        void onDelete();
    }

    private final int contentWidth;
    private final int contentHeight;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private boolean placed = false;
    private DeleteListener deleteListener;

    public AbsSticker(Context context, int contentWidth, int contentHeight) {
        super(context);
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        // The frame line follows the handle size: a 12dp radius gives a 2dp stroke.
        framePaint.setStrokeWidth(handleRadius / 6);
    }

    /**
     * Draws the content in its own coordinates, 0..contentWidth x 0..contentHeight.
     */
    protected abstract void drawContent(Canvas canvas);

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public DeleteListener getDeleteListener() {
        return deleteListener;
    }

    public Matrix getStickerMatrix() {
        return matrix;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a new sticker starts in the middle of the layer
        if (!placed && w > 0 && h > 0) {
            matrix.setTranslate((w - contentWidth) / 2f, (h - contentHeight) / 2f);
            placed = true;
        }
    }

    /**
     * Corner points of the content in layer coordinates: top-left, top-right, bottom-right,
     * bottom-left.
     */
    public float[] corners() {
        float[] pts = {0, 0, contentWidth, 0, contentWidth, contentHeight, 0, contentHeight};
        matrix.mapPoints(pts);
        return pts;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as scale 0, contains no point.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        // Testing in content coordinates makes hits follow rotation and scale, not the bounding
        // box.
        return p[0] >= 0 && p[0] <= contentWidth && p[1] >= 0 && p[1] <= contentHeight;
    }

    public boolean isOnDeleteHandle(float x, float y) {
        float[] c = corners();
        // The touch target is 1.5 times the drawn radius; only a selected sticker has a handle.
        return isSelected() && Math.hypot(x - c[0], y - c[1]) <= handleRadius * 1.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame is drawn after restore, in layer coordinates, so its line width is not scaled
        // with the content.
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
        if (isSelected()) {
            float[] c = corners();
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            for (int i = 0; i < 8; i += 2) {
                // The modulo wraps the last edge from bottom-left back to top-left.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            framePaint.setStyle(Paint.Style.FILL);
            framePaint.setColor(Color.RED);
            // The handle sits on c[0], c[1], the top-left corner that isOnDeleteHandle tests.
            canvas.drawCircle(c[0], c[1], handleRadius, framePaint);
            framePaint.setColor(Color.WHITE);
            float d = handleRadius / 2;
            canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, framePaint);
            canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, framePaint);
        }
    }
}
