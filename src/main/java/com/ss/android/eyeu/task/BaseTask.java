package com.ss.android.eyeu.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the background tasks: {@link #post} hands a result back to the main thread.
 */
public abstract class BaseTask implements Task {
    /**
     * One handler on the main looper is shared by all tasks, so post works from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
