// Stand-in for the maker's request context (com.bytedance.ttnet.b.e).
package com.bytedance.ttnet.b;

public class e {
    public int f;  // http index
    public int g;  // index
}
