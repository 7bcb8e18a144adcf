// Stand-in for DBFlow's IProperty under its shortened name (com.raizlabs.android.dbflow.sql.language.a.a):
// a column of a table.
package com.raizlabs.android.dbflow.sql.language.a;

public interface a {
    String getName();
}
