package com.ss.android.eyeu.network;

/**
 * Receives how much of a request body has been written, in percent.
 */
public abstract class ProgressCallback {
    /**
     * Called on the thread that writes the body, with values from 0 to 100.
     */
    protected abstract void onProgress(int progress);
}
