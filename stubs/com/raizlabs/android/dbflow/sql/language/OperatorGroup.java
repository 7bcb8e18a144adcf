// Stand-in for DBFlow's OperatorGroup: conditions joined with AND.
package com.raizlabs.android.dbflow.sql.language;

public class OperatorGroup extends SQLOperator {
    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    /**
     * Only AND here; DBFlow's OperatorGroup also offers or().
     */
    public OperatorGroup and(SQLOperator operator) {
        if (query.length() > 0) {
            query.append(" AND ");
        }
        query.append('(').append(operator.query).append(')');
        args.addAll(operator.args);
        return this;
    }
}
