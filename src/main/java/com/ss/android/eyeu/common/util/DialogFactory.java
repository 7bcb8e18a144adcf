/*
 * Creates the app's dialogs: a custom alert builder, and a progress dialog. On Honeycomb and later
 * the progress dialog uses the holo light theme; on older versions it is the plain custom dialog.
 * The version check picks the path at run time.
 */
package com.ss.android.eyeu.common.util;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import com.ss.android.eyeu.widget.CustomAlertDialog;
import com.ss.android.eyeu.dialog.CustomProgressDialog;

public class DialogFactory {
  public static CustomAlertDialog.Builder createCustomDialog(Context context) {
    return new CustomAlertDialog.Builder(context);
  }

  public static ProgressDialog createProgressDialog(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      return ThemedDialogHolder.createThemedDialog(context);
    } else {
      return new CustomProgressDialog(context);
    }
  }

  // keeps the themed constructor out of the pre-Honeycomb path
  private static class ThemedDialogHolder {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static ProgressDialog createThemedDialog(Context context) {
      return new CustomProgressDialog(context, CustomProgressDialog.THEME_HOLO_LIGHT);
    }
  }

}
