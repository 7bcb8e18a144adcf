// Stand-in for the maker's plugin framework (com.bytedance.frameworks.plugin.reflect): finds a method, hidden
// ones too, in a class or its superclasses and makes it callable.
package com.bytedance.frameworks.plugin.reflect;

import java.lang.reflect.Method;

public class MethodHelper {
    public static Method getMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }
}
