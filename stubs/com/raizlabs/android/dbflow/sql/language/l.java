// Stand-in for DBFlow's OperatorGroup under its shortened name (com.raizlabs.android.dbflow.sql.language.l):
// conditions joined with AND.
package com.raizlabs.android.dbflow.sql.language;

public class l extends m {
    /** clause */
    public static l h() {
        return new l();
    }

    /** and */
    public l a(m operator) {
        if (query.length() > 0) {
            query.append(" AND ");
        }
        query.append('(').append(operator.query).append(')');
        args.addAll(operator.args);
        return this;
    }
}
