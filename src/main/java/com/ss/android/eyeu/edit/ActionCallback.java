package com.ss.android.eyeu.edit;

/**
 * a callback that notifies action done
 */

public interface ActionCallback {
    /**
     * Called once the action has finished.
     */
    public void onAction();
}
