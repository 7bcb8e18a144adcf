// Stand-in for the maker's dialog builder interface (com.ss.android.common.download.IAlertDialogBuilder).
package com.ss.android.common.download;

import android.content.DialogInterface;

public interface IAlertDialogBuilder {
    IAlertDialogBuilder setTitle(int title);

    IAlertDialogBuilder setTitle(String title);

    IAlertDialogBuilder setMessage(String message);

    IAlertDialogBuilder setMessage(int messageId);

    IAlertDialogBuilder setCancelable(boolean cancelable);

    IAlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

    IAlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

    IAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener);

    IAlertDialog show();
}
