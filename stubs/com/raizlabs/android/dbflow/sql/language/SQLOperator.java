// Stand-in for DBFlow's SQLOperator: one SQL condition with its values, which are always bound as parameters.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class SQLOperator {
    protected final StringBuilder query = new StringBuilder();
    protected final List<String> args = new ArrayList<>();

    public SQLOperator() {
    }

    public SQLOperator(String query, Object value) {
        this.query.append(query);
        args.add(String.valueOf(value));
    }

    public String getQuery() {
        return query.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
