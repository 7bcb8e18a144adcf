// Stand-in for DBFlow's ModelAdapter: maps one model class to one table; a subclass registers itself with the
// database it is given.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class ModelAdapter {
    private final DatabaseDefinition database;
    private ModelSaver saver;

    public ModelAdapter(DatabaseDefinition database) {
        this.database = database;
        // Adapters register themselves here; in DBFlow the generated database class adds each
        // adapter itself.
        database.addModelAdapter(this);
    }

    public abstract Object newInstance();

    public abstract void bindToUpdateStatement(DatabaseStatement statement, Object model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, Object model, int start);

    public abstract void loadFromCursor(FlowCursor cursor, Object model);

    public abstract void updateAutoIncrement(Object model, Number id);

    public abstract boolean exists(Object model, DatabaseWrapper databaseWrapper);

    public abstract Number getAutoIncrementingId(Object model);

    /** Binds the insert with the id. */
    public abstract void bindToStatement(DatabaseStatement statement, Object model);

    public abstract OperatorGroup getPrimaryConditionClause(Object model);

    public abstract Class getModelClass();

    public abstract String getTableName();

    public abstract ModelSaver createSingleModelSaver();

    public abstract String getInsertStatementQuery();

    public abstract String getCompiledStatementQuery();

    public abstract String getUpdateStatementQuery();

    public abstract String getCreationQuery();

    public DatabaseWrapper getDatabaseWrapper() {
        return database.getWritableDatabase();
    }

    private synchronized ModelSaver saver() {
        if (saver == null) {
            saver = createSingleModelSaver();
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
