// Stand-in for DBFlow's IndexProperty under its shortened name (com.raizlabs.android.dbflow.sql.language.a.b):
// a named index over some columns of a table.
package com.raizlabs.android.dbflow.sql.language.a;

public class b<T> {
    private final String name;
    private final a[] columns;

    public b(String name, boolean unique, Class<T> table, a... columns) {
        this.name = name;
        this.columns = columns;
    }
}
