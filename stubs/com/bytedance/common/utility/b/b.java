// Stand-in for the maker's named thread (com.bytedance.common.utility.b.b).
package com.bytedance.common.utility.b;

public class b extends Thread {
    public b(String name) { super(name); }
}
