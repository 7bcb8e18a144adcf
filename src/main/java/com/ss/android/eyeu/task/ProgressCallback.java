package com.ss.android.eyeu.task;

/**
 * Progress listener of a task; it is the network one, so a task can hand it to a request body.
 */
public abstract class ProgressCallback extends com.ss.android.eyeu.network.ProgressCallback {
}
