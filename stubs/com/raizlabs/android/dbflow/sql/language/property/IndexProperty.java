// Stand-in for DBFlow's IndexProperty: a named index over some columns of a table.
package com.raizlabs.android.dbflow.sql.language.property;

public class IndexProperty<T> {
    private final String name;
    private final IProperty[] columns;

    /**
     * Unique and table are ignored here; this stub never creates the index.
     */
    public IndexProperty(String name, boolean unique, Class<T> table, IProperty... columns) {
        this.name = name;
        this.columns = columns;
    }
}
