package com.ss.android.eyeu;

import android.content.Context;

/**
 * App-wide module set-up, run once per process; later calls return at once.
 */
public class EyeUModule {
    private static Context appContext;

    public static synchronized void init(Context context) {
        if (appContext == null) {
            // The application context is stored, not the caller's, so a passed-in activity is not
            // held.
            appContext = context.getApplicationContext();
        }
    }
}
