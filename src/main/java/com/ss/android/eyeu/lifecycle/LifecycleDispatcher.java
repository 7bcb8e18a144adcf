/*
 * Fans lifecycle events out to callbacks registered through addListener and held in a
 * WeakContainer. Each dispatch method walks the container and calls the matching callback on every
 * non-null entry, so the owner drives order by calling create, start, resume, pause, stop and
 * destroy in turn. dispatchDestroy empties the container after notifying, unless a subclass
 * overrides shouldClearOnDestroy to return false.
 */
package com.ss.android.eyeu.lifecycle;

import com.bytedance.common.utility.collection.WeakContainer;

import java.util.Iterator;

public class LifecycleDispatcher implements LifecycleRegistry {
    protected WeakContainer<LifecycleCallback> listeners;
    private boolean resumed;

    public LifecycleDispatcher() {
    }

    /**
     * Listeners are null until the first addListener, and an empty set skips iteration. Null
     * entries are skipped.
     */
    public void dispatchCreate() {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            Iterator<LifecycleCallback> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                LifecycleCallback listener = iterator.next();
                if (listener != null) {
                    listener.onCreate();
                }
            }
        }

    }

    public void dispatchStart() {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            Iterator<LifecycleCallback> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                LifecycleCallback listener = iterator.next();
                if (listener != null) {
                    listener.onStart();
                }
            }
        }

    }

    /**
     * The public resume and pause entry points only forward to final dispatch methods, so a
     * subclass can override the entry point but not the notification loop itself.
     */
    public void resume() {
        this.dispatchResume();
    }

    protected final void dispatchResume() {
        this.resumed = true;
        if (this.listeners != null && !this.listeners.isEmpty()) {
            Iterator<LifecycleCallback> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                LifecycleCallback listener = iterator.next();
                if (listener != null) {
                    listener.onResume();
                }
            }
        }

    }

    public void pause() {
        this.dispatchPause();
    }

    protected final void dispatchPause() {
        this.resumed = false;
        if (this.listeners != null && !this.listeners.isEmpty()) {
            Iterator<LifecycleCallback> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                LifecycleCallback listener = iterator.next();
                if (listener != null) {
                    listener.onPause();
                }
            }
        }

    }

    public void dispatchStop() {
        this.resumed = false;
        if (this.listeners != null && !this.listeners.isEmpty()) {
            Iterator<LifecycleCallback> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                LifecycleCallback listener = iterator.next();
                if (listener != null) {
                    listener.onStop();
                }
            }
        }

    }

    /**
     * Listeners get onDestroy before the container is cleared. Clearing happens only inside the
     * non-empty branch, so a null or empty container is left untouched.
     */
    public void dispatchDestroy() {
        this.resumed = false;
        if (this.listeners != null && !this.listeners.isEmpty()) {
            Iterator<LifecycleCallback> iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                LifecycleCallback listener = iterator.next();
                if (listener != null) {
                    listener.onDestroy();
                }
            }

            if (this.shouldClearOnDestroy()) {
                this.listeners.clear();
            }
        }

    }

    @Override
    public void addListener(LifecycleCallback listener) {
        // A null listener is ignored instead of stored, and the container is only created on the
        // first real listener.
        if (listener != null) {
            if (this.listeners == null) {
                this.listeners = new WeakContainer<>();
            }

            this.listeners.add(listener);
        }

    }

    @Override
    public void removeListener(LifecycleCallback listener) {
        // Removing null, or removing before anything was ever added, does nothing.
        if (listener != null && this.listeners != null) {
            this.listeners.remove(listener);
        }

    }

    /**
     * Subclass hook: returning false keeps the same listeners registered after destroy, so they
     * still receive later dispatches.
     */
    protected boolean shouldClearOnDestroy() {
        return true;
    }
}
