// Stand-in for DBFlow's FlowManager: init(Context) keeps the application context and the app's one SQLite
// database, and finds the table adapter of a model class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public class FlowManager {
    private static Context context;
    private static final DatabaseDefinition database = new DatabaseDefinition("AppDatabase.db");

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        database.close();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init(Context) has not been called");
        }
        return context;
    }

    public static DatabaseDefinition getDatabase() {
        return database;
    }

    public static ModelAdapter getModelAdapter(Class<?> table) {
        return database.getModelAdapter(table);
    }
}
