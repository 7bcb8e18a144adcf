/*
 * ProgressDialog subclass that adds nothing but two constructors.
 */
package com.ss.android.eyeu.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        // Theme 0 means the platform's default dialog theme is used.
        this(context, 0);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
