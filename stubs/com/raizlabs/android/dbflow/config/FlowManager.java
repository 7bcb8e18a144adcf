// Stand-in for DBFlow's FlowManager (com.raizlabs.android.dbflow.config), called by its shortened name
// a(Context) = init(Context): keeps the application context and the app's one SQLite database, and finds
// the table adapter of a model class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.d;

public class FlowManager {
    private static Context context;
    private static final b database = new b("AppDatabase.db");

    public static void a(Context ctx) {
        context = ctx.getApplicationContext();
        database.close();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.a(Context) has not been called");
        }
        return context;
    }

    public static b getDatabase() {
        return database;
    }

    public static d getModelAdapter(Class<?> table) {
        return database.getModelAdapter(table);
    }
}
