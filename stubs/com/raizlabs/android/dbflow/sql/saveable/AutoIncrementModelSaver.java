// Stand-in for DBFlow's AutoIncrementModelSaver: inserts without the id, lets SQLite assign it and writes it back
// into the model.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class AutoIncrementModelSaver<T> extends ModelSaver<T> {
    @Override
    public long insert(T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(adapter.getInsertStatementQuery());
        adapter.bindToInsertStatement(statement, model, 0);
        long id = statement.executeInsert();
        if (id > -1) {
            adapter.updateAutoIncrement(model, id);
        }
        return id;
    }
}
