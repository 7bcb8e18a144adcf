/*
 * One stroke: a type code, the Paint it used and the Path drawn.
 */
package com.ss.android.eyeu.edit.medialib.illustrator.model;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * 一笔：路径和画它的画笔
 */
public class StrokeRecord {
    public int type;
    public Paint paint;
    public Path path;

    public StrokeRecord(int type, Paint paint) {
        this.type = type;
        this.paint = paint;
        // Each record starts with its own empty Path; the paint is stored by reference.
        this.path = new Path();
    }
}
