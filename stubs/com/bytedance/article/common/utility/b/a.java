// Stand-in for the maker's SharedPreferences helper (com.bytedance.article.common.utility.b.a): applies an edit.
package com.bytedance.article.common.utility.b;

import android.content.SharedPreferences;

public class a {
    public static void a(SharedPreferences.Editor editor) { editor.apply(); }
}
