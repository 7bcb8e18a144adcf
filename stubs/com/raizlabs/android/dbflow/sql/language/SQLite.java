// Stand-in for DBFlow's SQLite query entry: SELECT ... FROM a model's table WHERE conditions, run on the
// app's database.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public class SQLite {
    public static Query<Object> select() {
        return new Query<>("*", null);
    }

    public static Query<Object> selectCountOf() {
        return new Query<>("COUNT(*)", null);
    }

    public static class Query<T> {
        private final String columns;
        private final Class<T> table;
        private final OperatorGroup where = OperatorGroup.clause();

        Query(String columns, Class<T> table) {
            this.columns = columns;
            this.table = table;
        }

        public <R> Query<R> from(Class<R> table) {
            return new Query<>(columns, table);
        }

        public Query<T> where(SQLOperator... operators) {
            for (SQLOperator operator : operators) {
                where.and(operator);
            }
            return this;
        }

        private FlowCursor query(ModelAdapter adapter, DatabaseWrapper database) {
            String sql = "SELECT " + columns + " FROM " + adapter.getTableName()
                    + (where.query.length() > 0 ? " WHERE " + where.getQuery() : "");
            return database.rawQuery(sql, where.getArgs());
        }

        /**
         * Reads only the first row; unlike DBFlow, no LIMIT 1 is added to the SQL.
         */
        @SuppressWarnings("unchecked")
        public T querySingle() {
            ModelAdapter adapter = FlowManager.getModelAdapter(table);
            try (FlowCursor cursor = query(adapter, adapter.getDatabaseWrapper())) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                Object model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                return (T) model;
            }
        }

        public boolean hasData(DatabaseWrapper database) {
            try (FlowCursor cursor = query(FlowManager.getModelAdapter(table), database)) {
                return cursor.moveToFirst() && cursor.getLong(0) > 0;
            }
        }
    }
}
