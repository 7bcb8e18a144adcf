// Stand-in for DBFlow's AutoIncrementModelSaver under its shortened name (com.raizlabs.android.dbflow.sql.c.a):
// inserts without the id, lets SQLite assign it and writes it back into the model.
package com.raizlabs.android.dbflow.sql.c;

import com.raizlabs.android.dbflow.structure.database.g;
import com.raizlabs.android.dbflow.structure.database.h;

public class a<T> extends b<T> {
    @Override
    public long insert(T model, h database) {
        g statement = database.compileStatement(adapter.h());
        adapter.a(statement, model, 0);
        long id = statement.executeInsert();
        if (id > -1) {
            adapter.a(model, id);
        }
        return id;
    }
}
