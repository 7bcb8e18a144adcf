// Stand-in for the maker's plugin framework (com.bytedance.frameworks.plugin.reflect): sets a field, private or
// final ones too, declared in the object's class or its superclasses.
package com.bytedance.frameworks.plugin.reflect;

import java.lang.reflect.Field;

public class FieldHelper {
    public static void setField(Object target, String name, Object value) throws IllegalAccessException {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalAccessException("no field " + name + " in " + target.getClass().getName());
    }
}
