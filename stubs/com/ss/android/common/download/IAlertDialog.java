// Stand-in for the maker's dialog interface (com.ss.android.common.download.IAlertDialog).
package com.ss.android.common.download;

public interface IAlertDialog {
    void dissmiss();
}
