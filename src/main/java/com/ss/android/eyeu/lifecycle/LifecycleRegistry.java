package com.ss.android.eyeu.lifecycle;

/**
 * Something whose lifecycle listeners can follow.
 */
public interface LifecycleRegistry {
    /**
     * The callback receives events from then on.
     */
    void addListener(LifecycleCallback callback);

    /**
     * After removal, no more events reach the callback.
     */
    void removeListener(LifecycleCallback callback);
}
