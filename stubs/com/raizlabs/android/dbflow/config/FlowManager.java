// Stand-in for DBFlow's FlowManager (com.raizlabs.android.dbflow.config), called by its shortened name
// a(Context) = init(Context): keeps the application context for the database classes.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

public class FlowManager {
    private static Context context;

    public static void a(Context ctx) { context = ctx.getApplicationContext(); }
}
