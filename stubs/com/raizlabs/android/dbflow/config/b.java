// Stand-in for DBFlow's DatabaseDefinition under its shortened name (com.raizlabs.android.dbflow.config.b):
// the model adapters of one SQLite database, whose tables are created when the database is opened.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.d;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b {
    private final String name;
    private final Map<Class<?>, d> adapters = new ConcurrentHashMap<>();
    private DatabaseWrapper wrapper;

    public b(String name) {
        this.name = name;
    }

    public void addModelAdapter(d adapter) {
        adapters.put(adapter.l(), adapter);
    }

    public d getModelAdapter(Class<?> table) {
        d adapter = adapters.get(table);
        if (adapter == null) {
            throw new IllegalArgumentException("No table is registered for " + table);
        }
        return adapter;
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (wrapper == null) {
            SQLiteDatabase db = FlowManager.getContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            for (d adapter : adapters.values()) {
                db.execSQL(adapter.g());
            }
            wrapper = new DatabaseWrapper(db);
        }
        return wrapper;
    }

    synchronized void close() {
        if (wrapper != null) {
            wrapper.getDatabase().close();
            wrapper = null;
        }
    }
}
