// Stand-in for DBFlow's Property under its shortened name (com.raizlabs.android.dbflow.sql.language.a.c):
// a named column that builds conditions on itself.
package com.raizlabs.android.dbflow.sql.language.a;

import com.raizlabs.android.dbflow.sql.language.m;

public class c<T> implements a {
    private final String name;

    public c(Class<?> table, String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** eq */
    public m a(T value) {
        return new m("`" + name + "`=?", value);
    }
}
