package com.ss.android.eyeu.permission;

/**
 * Outcome of one runtime permission request.
 */
public enum Permissions {
    GRANTED, DENIED, NOT_FOUND
}
