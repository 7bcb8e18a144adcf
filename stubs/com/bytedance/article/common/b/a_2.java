// Stand-in for the maker's monitor version provider (com.bytedance.article.common.b.a_2).
package com.bytedance.article.common.b;

public interface a_2 {
    String a();  // version name
    int b();     // version code
    int c();     // update version code
    int d();     // manifest version code
}
