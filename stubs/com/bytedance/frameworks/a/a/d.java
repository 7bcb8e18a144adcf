// Stand-in for the maker's service locator (com.bytedance.frameworks.a.a.d): the first implementation
// that java.util.ServiceLoader finds, or null.
package com.bytedance.frameworks.a.a;

import java.util.Iterator;
import java.util.ServiceLoader;

public class d {
    public static <T> T a(Class<T> clazz) {
        Iterator<T> it = ServiceLoader.load(clazz).iterator();
        return it.hasNext() ? it.next() : null;
    }
}
