// Stand-in for DBFlow's DatabaseDefinition: the model adapters of one SQLite database, whose tables are created
// when the database is opened.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseDefinition {
    private final String name;
    private final Map<Class<?>, ModelAdapter> adapters = new ConcurrentHashMap<>();
    private DatabaseWrapper wrapper;

    public DatabaseDefinition(String name) {
        this.name = name;
    }

    public void addModelAdapter(ModelAdapter adapter) {
        adapters.put(adapter.getModelClass(), adapter);
    }

    public ModelAdapter getModelAdapter(Class<?> table) {
        ModelAdapter adapter = adapters.get(table);
        if (adapter == null) {
            throw new IllegalArgumentException("No table is registered for " + table);
        }
        return adapter;
    }

    /**
     * The first open runs every adapter's creation query and tracks no database version or
     * migrations, unlike DBFlow, whose open helper applies them.
     */
    public synchronized DatabaseWrapper getWritableDatabase() {
        if (wrapper == null) {
            SQLiteDatabase db = FlowManager.getContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            for (ModelAdapter adapter : adapters.values()) {
                db.execSQL(adapter.getCreationQuery());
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
