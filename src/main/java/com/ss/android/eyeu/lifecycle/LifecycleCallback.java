package com.ss.android.eyeu.lifecycle;

/**
 * Receives the lifecycle of the activity it is registered with through a LifecycleRegistry.
 */
public interface LifecycleCallback {
    /**
     * Each method mirrors the activity callback of the same name.
     */
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
