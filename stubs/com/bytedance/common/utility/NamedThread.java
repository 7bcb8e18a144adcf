// Stand-in for the maker's named thread (com.bytedance.common.utility.NamedThread).
package com.bytedance.common.utility;

public class NamedThread extends Thread {
    public NamedThread(String name) { super(name); }
}
