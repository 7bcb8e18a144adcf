/*
 * Adds no members, so every call through it runs EventLogger's static methods.
 */
package com.ss.android.eyeu.analytics;

public class ExtendedEventLogger extends EventLogger {
}
