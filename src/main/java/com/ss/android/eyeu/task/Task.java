package com.ss.android.eyeu.task;

/**
 * A unit of background work; whoever creates it runs it off the main thread.
 */
public interface Task extends Runnable {
}
