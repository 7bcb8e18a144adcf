// Stand-in for DBFlow's ModelSaver: inserts, updates and deletes one model's row through its adapter.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class ModelSaver<T> {
    protected ModelAdapter adapter;

    public void setModelAdapter(ModelAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Unlike DBFlow's ModelSaver, no model-change notification follows an insert, update or delete
     * here.
     */
    public synchronized boolean save(T model, DatabaseWrapper database) {
        return adapter.exists(model, database) ? update(model, database) : insert(model, database) > -1;
    }

    public boolean update(T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(adapter.getUpdateStatementQuery());
        adapter.bindToUpdateStatement(statement, model);
        return statement.executeUpdateDelete() != 0;
    }

    public long insert(T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(adapter.getCompiledStatementQuery());
        adapter.bindToStatement(statement, model);
        return statement.executeInsert();
    }

    public boolean delete(T model, DatabaseWrapper database) {
        OperatorGroup clause = adapter.getPrimaryConditionClause(model);
        return database.getDatabase().delete(adapter.getTableName(), clause.getQuery(), clause.getArgs()) != 0;
    }
}
