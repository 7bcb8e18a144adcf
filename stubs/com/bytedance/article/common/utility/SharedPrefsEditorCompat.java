// Stand-in for the maker's SharedPreferences helper (com.bytedance.article.common.utility.SharedPrefsEditorCompat):
// applies an edit.
package com.bytedance.article.common.utility;

import android.content.SharedPreferences;

public class SharedPrefsEditorCompat {
    public static void apply(SharedPreferences.Editor editor) { editor.apply(); }
}
