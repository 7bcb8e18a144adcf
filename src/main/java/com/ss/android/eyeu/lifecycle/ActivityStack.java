package com.ss.android.eyeu.lifecycle;

import android.app.Activity;

import java.util.LinkedList;

public final class ActivityStack {
    static final LinkedList<Activity> activities = new LinkedList<>();

    // Returns the activity below the given one in the stack, or null.
    public static synchronized Activity getPreviousActivity(Activity activity) {
        Activity previous = null;

        // Scans from the top down and keeps overwriting, so with duplicates the match nearest the
        // bottom decides. Index 0 or no match gives null.
        for (int i = activities.size() - 1; i >= 0; --i) {
            if (activity == activities.get(i) && i - 1 >= 0) {
                previous = activities.get(i - 1);
            }
        }

        return previous;
    }
}
