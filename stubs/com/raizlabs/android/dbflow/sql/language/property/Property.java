// Stand-in for DBFlow's Property: a named column that builds conditions on itself.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.SQLOperator;

public class Property<T> implements IProperty {
    private final String name;

    /**
     * The table argument is ignored here.
     */
    public Property(Class<?> table, String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public SQLOperator eq(T value) {
        return new SQLOperator("`" + name + "`=?", value);
    }
}
