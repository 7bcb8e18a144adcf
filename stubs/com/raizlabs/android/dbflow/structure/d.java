// Stand-in for DBFlow's ModelAdapter under its shortened name (com.raizlabs.android.dbflow.structure.d):
// maps one model class to one table; a subclass registers itself with the database it is given.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.b;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class d {
    private final b database;
    private ModelSaver saver;

    public d(b database) {
        this.database = database;
        database.addModelAdapter(this);
    }

    /** newInstance */
    public abstract Object a();

    /** bindToUpdateStatement */
    public abstract void a(DatabaseStatement statement, Object model);

    /** bindToInsertValues */
    public abstract void a(DatabaseStatement statement, Object model, int start);

    /** loadFromCursor */
    public abstract void a(FlowCursor cursor, Object model);

    /** updateAutoIncrement */
    public abstract void a(Object model, Number id);

    /** exists */
    public abstract boolean b(Object model, DatabaseWrapper databaseWrapper);

    /** getAutoIncrementingId */
    public abstract Number c(Object model);

    /** bindToStatement (insert with the id) */
    public abstract void c(DatabaseStatement statement, Object model);

    /** getPrimaryConditionClause */
    public abstract OperatorGroup e(Object model);

    /** getModelClass */
    public abstract Class l();

    /** getTableName */
    public abstract String b();

    /** createSingleModelSaver */
    public abstract ModelSaver f();

    /** getInsertStatementQuery */
    public abstract String h();

    /** getCompiledStatementQuery */
    public abstract String i();

    /** getUpdateStatementQuery */
    public abstract String j();

    /** getCreationQuery */
    public abstract String g();

    public DatabaseWrapper getDatabaseWrapper() {
        return database.getWritableDatabase();
    }

    private synchronized ModelSaver saver() {
        if (saver == null) {
            saver = f();
            saver.setModelAdapter(this);
        }
        return saver;
    }

    public boolean save(Object model) {
        return saver().save(model, getDatabaseWrapper());
    }

    public boolean delete(Object model) {
        return saver().delete(model, getDatabaseWrapper());
    }
}
