// Stand-in for DBFlow's SQLite query entry under its shortened name (com.raizlabs.android.dbflow.sql.language.n):
// SELECT ... FROM a model's table WHERE conditions, run on the app's database.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.d;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public class n {
    /** select */
    public static Query<Object> a() {
        return new Query<>("*", null);
    }

    /** selectCountOf */
    public static Query<Object> b() {
        return new Query<>("COUNT(*)", null);
    }

    public static class Query<T> {
        private final String columns;
        private final Class<T> table;
        private final l where = l.h();

        Query(String columns, Class<T> table) {
            this.columns = columns;
            this.table = table;
        }

        /** from */
        public <R> Query<R> a(Class<R> table) {
            return new Query<>(columns, table);
        }

        /** where */
        public Query<T> a(m... operators) {
            for (m operator : operators) {
                where.a(operator);
            }
            return this;
        }

        private FlowCursor query(d adapter, DatabaseWrapper database) {
            String sql = "SELECT " + columns + " FROM " + adapter.b()
                    + (where.query.length() > 0 ? " WHERE " + where.getQuery() : "");
            return database.rawQuery(sql, where.getArgs());
        }

        /** querySingle */
        @SuppressWarnings("unchecked")
        public T b() {
            d adapter = FlowManager.getModelAdapter(table);
            try (FlowCursor cursor = query(adapter, adapter.getDatabaseWrapper())) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                Object model = adapter.a();
                adapter.a(cursor, model);
                return (T) model;
            }
        }

        /** hasData */
        public boolean c(DatabaseWrapper database) {
            try (FlowCursor cursor = query(FlowManager.getModelAdapter(table), database)) {
                return cursor.moveToFirst() && cursor.getLong(0) > 0;
            }
        }
    }
}
