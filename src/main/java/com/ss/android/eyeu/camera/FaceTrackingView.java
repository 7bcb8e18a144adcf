/*
 * FaceTrackingView draws white boxes over a camera preview for the detected faces. setPreviewSize
 * gives the preview's frame size, and onDraw scales the face rectangles from that size to the
 * view's own size. setFacePositions blends each new frame with the previous one to reduce jitter,
 * and setFaceAttribute supplies the gender and age label drawn when exactly one face is shown.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.eyeu.R;

public class FaceTrackingView extends View {
    public FaceTrackingView(Context context) {
        super(context);
        initPaints();
    }

    public FaceTrackingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FaceTrackingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * The stroke width and text size come from dimension resources, so they follow the screen
     * density.
     */
    private void initPaints()
    {
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.face_border_width));

        labelPaint = new Paint();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.zi_size_3));
    }

    public void setPreviewSize(int w, int h)
    {
        previewWidth = w;
        previewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn until setPreviewSize has given a non-zero size and the view has been
        // laid out, which also avoids dividing by zero.
        if (previewHeight == 0 || previewWidth == 0 || width == 0 || height == 0)
            return;

        // Each axis is scaled on its own. For example, a 640x480 preview on a 1080x810 view gives
        // 1.6875 for both.
        float xRatio = (float) width / previewWidth;
        float yRatio = (float) height / previewHeight;

        if (facePositions != null && facePositions.length > 0) {
            for (RectF rect : facePositions)
            {
                canvas.drawRect(
                        rect.left * xRatio,
                        rect.top * yRatio,
                        rect.right * xRatio,
                        rect.bottom * yRatio,
                        borderPaint
                );
            }

            // The label is drawn only for a single face with a non-zero age. Gender 0 shows "女 "
            // and any other value "男 ". The text sits 10 pixels above the box's top-left corner.
            if (face != null && facePositions.length == 1 && face.age != 0) {
                canvas.drawText((face.gender == 0 ? "女 " : "男 ") + String.valueOf(face.age), facePositions[0].left * xRatio, facePositions[0].top * yRatio - 10, labelPaint);
            }
        }
    }

    /**
     * When the face count changes, or there are no faces, the positions are replaced outright. A
     * null array becomes an empty one, so the loops that follow never see null.
     */
    public void setFacePositions(Rect[] faces)
    {
        if (faces == null || facePositions == null || facePositions.length != faces.length) {
            facePositions = new RectF[faces == null ? 0 : faces.length];
            for (int i = 0; i < facePositions.length; ++i) {
                facePositions[i] = new RectF(faces[i]);
            }
        } else {
            // 与上一帧位置做平滑
            final float ratio = 0.3f;
            // Each edge moves 30% of the way toward the new value. For example, a left edge at 100
            // with a new value of 200 becomes 100 * 0.7 + 200 * 0.3 = 130. This relies on index i
            // being the same face in both frames.
            for (int i = 0; i < faces.length; ++i)
            {
                Rect r = faces[i];
                RectF rf = facePositions[i];
                rf.left = rf.left * (1 - ratio) + r.left * ratio;
                rf.right = rf.right * (1 - ratio) + r.right * ratio;
                rf.top = rf.top * (1 - ratio) + r.top * ratio;
                rf.bottom = rf.bottom * (1 - ratio) + r.bottom * ratio;
            }
        }
        invalidate();
    }

    /**
     * Redraw is not requested here; the new label appears on the next invalidate, such as the one
     * in setFacePositions.
     */
    public void setFaceAttribute(CameraRenderer.FaceInfo face)
    {
        this.face = face;
    }

    private Paint borderPaint;
    private Paint labelPaint;

    private int previewWidth;
    private int previewHeight;
    /**
     * Values are in preview coordinates; they are scaled to view coordinates only when drawn.
     */
    private RectF[] facePositions;
    CameraRenderer.FaceInfo face;
}
