// Stand-in for DBFlow's DatabaseWrapper under its shortened name
// (com.raizlabs.android.dbflow.structure.database.h): the open SQLite database.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;

public class h {
    private final SQLiteDatabase database;

    public h(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public g compileStatement(String sql) {
        return new g(database.compileStatement(sql));
    }

    public i rawQuery(String sql, String[] args) {
        return new i(database.rawQuery(sql, args));
    }
}
