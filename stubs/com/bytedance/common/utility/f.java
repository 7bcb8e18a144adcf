// Stand-in for the maker's network client holder (com.bytedance.common.utility.f).
package com.bytedance.common.utility;

public class f {
    private static com.bytedance.article.common.network.a client;

    public static void a(com.bytedance.article.common.network.a c) { client = c; }
}
