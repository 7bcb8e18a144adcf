/*
 * A drawing view that turns one-finger touches into smoothed strokes and keeps them in a
 * SketchData with an undo list and a redo list. A down event builds a paint from the current
 * colour, size and type and starts a stroke. Moves extend the stroke with quadratic curves, and an
 * up commits it to the record list and empties the redo list. undo and redo move the newest stroke
 * between the two lists. onDraw paints every committed stroke and then the one in progress, and
 * list changes are reported through the draw-changed listener.
 */
package com.ss.android.eyeu.edit.medialib.illustrator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.eyeu.edit.medialib.illustrator.model.SketchData;
import com.ss.android.eyeu.edit.medialib.illustrator.model.StrokeRecord;

import java.util.List;

/**
 * 涂鸦画板：手指画出笔画，可撤销、重做
 */
public class PainterView extends View {

    public interface OnDrawChangedListener {
        void onDrawChanged();
    }

    public interface OnEventChangedListener {
        void onEventChanged(MotionEvent event);
    }

    /**
     * Shared by reference: setSketchData swaps in the whole object and the getters hand out the
     * live lists, so edits made through them change what is drawn.
     */
    private SketchData sketchData = new SketchData();
    /**
     * The stroke being drawn between down and up; it is null when no finger is drawing.
     */
    private StrokeRecord current;
    private int strokeColor;
    private int strokeSize = 12;
    private int strokeType;
    private boolean touchable = true;
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    private float lastX, lastY;
    private OnDrawChangedListener drawChangedListener;
    private OnEventChangedListener eventChangedListener;

    public PainterView(Context context) {
        super(context);
    }

    public PainterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setStrokeSize(int size, int type) {
        this.strokeSize = size;
        this.strokeType = type;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setSketchData(SketchData sketchData) {
        this.sketchData = sketchData;
        notifyDrawChanged();
    }

    public SketchData getSketchData() {
        return sketchData;
    }

    public List<StrokeRecord> getStrokeRecordList() {
        return sketchData.strokeRecordList;
    }

    public int getStrokeRecordCount() {
        return sketchData.strokeRecordList.size();
    }

    public int getRedoCount() {
        return sketchData.strokeRedoList.size();
    }

    public void setOnDrawChangedListener(OnDrawChangedListener listener) {
        this.drawChangedListener = listener;
    }

    public void setOnEventChangedListener(OnEventChangedListener listener) {
        this.eventChangedListener = listener;
    }

    public void undo() {
        List<StrokeRecord> records = sketchData.strokeRecordList;
        if (!records.isEmpty()) {
            // The newest stroke goes to the end of the redo list, so redo brings strokes back in
            // the reverse order of their undoing.
            sketchData.strokeRedoList.add(records.remove(records.size() - 1));
            invalidate();
            notifyDrawChanged();
        }
    }

    public void redo() {
        List<StrokeRecord> redo = sketchData.strokeRedoList;
        if (!redo.isEmpty()) {
            sketchData.strokeRecordList.add(redo.remove(redo.size() - 1));
            invalidate();
            notifyDrawChanged();
        }
    }

    private void notifyDrawChanged() {
        if (drawChangedListener != null) {
            drawChangedListener.onDrawChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false does not consume the touch, so the view draws nothing.
        if (!touchable) {
            return false;
        }
        if (eventChangedListener != null) {
            eventChangedListener.onEventChanged(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(strokeColor);
                paint.setStrokeWidth(strokeSize);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                current = new StrokeRecord(strokeType, paint);
                current.path.moveTo(x, y);
                // a dot shows for a tap without moving
                current.path.lineTo(x + 0.1f, y + 0.1f);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Each segment ends at the midpoint between the last and current points and
                    // uses the last point as its control, which smooths the line. A move from
                    // (0,0) to (10,4) ends the segment at (5,2).
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(x, y);
                    sketchData.strokeRecordList.add(current);
                    // A new stroke leaves the undone strokes unreachable, so the redo list is
                    // emptied.
                    sketchData.strokeRedoList.clear();
                    current = null;
                    notifyDrawChanged();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without being committed.
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StrokeRecord record : sketchData.strokeRecordList) {
            canvas.drawPath(record.path, record.paint);
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
    }
}
