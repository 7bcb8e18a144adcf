package com.ss.android.eyeu.edit.medialib.illustrator.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦数据：已画的笔画和可重做的笔画
 */
public class SketchData {
    public List<StrokeRecord> strokeRecordList = new ArrayList<>();
    public List<StrokeRecord> strokeRedoList = new ArrayList<>();

    /**
     * A copy whose lists can change without touching this one; the strokes themselves are never
     * changed once drawn, so they are shared.
     */
    public SketchData copy() {
        SketchData data = new SketchData();
        // Changing a shared record's path or paint would show in both copies.
        data.strokeRecordList.addAll(strokeRecordList);
        data.strokeRedoList.addAll(strokeRedoList);
        return data;
    }
}
