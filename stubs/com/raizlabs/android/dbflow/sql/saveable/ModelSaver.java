// Stand-in for DBFlow's ModelSaver: inserts, updates and deletes one model's row through its adapter.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.structure.d;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class ModelSaver<T> {
    protected d adapter;

    public void setModelAdapter(d adapter) {
        this.adapter = adapter;
    }

    public synchronized boolean save(T model, DatabaseWrapper database) {
        return adapter.b(model, database) ? update(model, database) : insert(model, database) > -1;
    }

    public boolean update(T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(adapter.j());
        adapter.a(statement, model);
        return statement.executeUpdateDelete() != 0;
    }

    public long insert(T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(adapter.i());
        adapter.c(statement, model);
        return statement.executeInsert();
    }

    public boolean delete(T model, DatabaseWrapper database) {
        OperatorGroup clause = adapter.e(model);
        return database.getDatabase().delete(adapter.b(), clause.getQuery(), clause.getArgs()) != 0;
    }
}
