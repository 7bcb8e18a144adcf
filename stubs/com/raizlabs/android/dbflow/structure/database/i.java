// Stand-in for DBFlow's FlowCursor under its shortened name
// (com.raizlabs.android.dbflow.structure.database.i): a cursor read by column name with defaults.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class i extends CursorWrapper {
    public i(Cursor cursor) {
        super(cursor);
    }

    /** getStringOrDefault */
    public String a(String column) {
        int index = getColumnIndex(column);
        return index < 0 || isNull(index) ? null : getString(index);
    }

    /** getIntOrDefault */
    public int b(String column) {
        int index = getColumnIndex(column);
        return index < 0 || isNull(index) ? 0 : getInt(index);
    }

    /** getLongOrDefault */
    public long c(String column) {
        int index = getColumnIndex(column);
        return index < 0 || isNull(index) ? 0 : getLong(index);
    }
}
