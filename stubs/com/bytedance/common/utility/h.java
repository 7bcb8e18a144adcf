// Stand-in for the maker's string helper under its shortened name (com.bytedance.common.utility.h).
package com.bytedance.common.utility;

public class h {
    /** isEmpty */
    public static boolean a(String s) { return s == null || s.length() == 0; }
}
