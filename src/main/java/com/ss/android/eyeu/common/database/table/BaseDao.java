/*
 * Base class for the table DAOs: it holds the manager that getDao sets, closes cursors quietly,
 * and reads cursor columns by name with defaults.
 */
package com.ss.android.eyeu.common.database.table;

import android.database.Cursor;

import com.ss.android.eyeu.common.database.DatabaseManager;

public abstract class BaseDao {
    /**
     * Stays null until DatabaseManager.getDao sets it, and subclass operations skip their work
     * while it is null.
     */
    protected DatabaseManager manager;

    public void setManager(DatabaseManager manager) {
        this.manager = manager;
    }

    protected void closeCursor(Cursor cursor) {
        try {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            // ignored
        }

    }

    public String getString(Cursor cursor, String key) {
        return this.getString(cursor, key, "");
    }

    /**
     * Returns defaultVal when the cursor is null, when the column is not in the result (index -1),
     * or when the stored value is NULL.
     */
    public String getString(Cursor cursor, String key, String defaultVal) {
        if(cursor != null) {
            int index = cursor.getColumnIndex(key);
            if(index >= 0) {
                String val = cursor.getString(index);
                if(val != null) {
                    defaultVal = val;
                }
            }
        }

        return defaultVal;
    }

    public int getInt(Cursor cursor, String key) {
        return this.getInt(cursor, key, 0);
    }

    /**
     * Unlike getString there is no null check, so a NULL column gives whatever the cursor returns
     * for it.
     */
    public int getInt(Cursor cursor, String key, int defaultVal) {
        if(cursor != null) {
            int index = cursor.getColumnIndex(key);
            if(index >= 0) {
                defaultVal = cursor.getInt(index);
            }
        }

        return defaultVal;
    }
}
