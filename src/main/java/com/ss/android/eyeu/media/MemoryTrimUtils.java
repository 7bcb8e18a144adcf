/*
 * Before a large bitmap is created, checks whether free heap minus a 10 MB reserve covers a buffer
 * of four bytes per pixel. If it does not, asks the Application to trim memory at
 * TRIM_MEMORY_COMPLETE. The trim always runs on the main thread; a background caller posts it
 * through the shared main-thread handler and blocks until it finishes.
 */
package com.ss.android.eyeu.media;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.common.utility.Logger;

public class MemoryTrimUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void ensureMemoryAvailable(final Context context, int width, int height) {
        // For example, 1080x1920 needs 8,294,400 bytes, compared against available memory minus
        // 10,485,760.
        int minBitmapSize = 4 * width * height;
        if (MemoryTrimUtils.availableMemory() - 10 * 1024 * 1024 <= minBitmapSize) {
            Logger.d("EP_MemoryTrimUtils", "create Bitmap need more memory, trim memory!");

            if (Looper.myLooper() == Looper.getMainLooper()) {
                ((Application) context.getApplicationContext()).onTrimMemory(
                        ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            } else {
                // trim on the main thread and wait until it is done
                final Object lock = new Object();
                // The one-element array lets the lambda set the flag. The caller checks the flag
                // before waiting, so it does not hang when the notify comes before the wait. The
                // loop also absorbs spurious wakeups.
                final boolean[] trimmed = {false};
                mainHandler.post(() -> {
                    ((Application) context.getApplicationContext()).onTrimMemory(
                            ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
                    synchronized (lock) {
                        trimmed[0] = true;
                        lock.notify();
                    }
                });
                synchronized (lock) {
                    try {
                        while (!trimmed[0]) {
                            lock.wait();
                        }
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    private static long availableMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Maximum heap size minus the bytes currently in use.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
