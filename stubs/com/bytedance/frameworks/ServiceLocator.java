// Stand-in for the maker's service locator (com.bytedance.frameworks.ServiceLocator): the first implementation
// that java.util.ServiceLoader finds, or null.
package com.bytedance.frameworks;

import java.util.Iterator;
import java.util.ServiceLoader;

public class ServiceLocator {
    public static <T> T getService(Class<T> clazz) {
        Iterator<T> it = ServiceLoader.load(clazz).iterator();
        return it.hasNext() ? it.next() : null;
    }
}
