/*
 * Empty type with no fields or methods; it carries no data.
 */
package com.ss.android.eyeu.gallery;

public class PlaceholderItem {
}
