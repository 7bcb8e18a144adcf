package com.bytedance.frameworks.plugin.hooks;

import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/** Proxies that stand for an object, with every interface it has, and run through a hook. */
public class ProxyResults {

	public static Object create(Object target, PluginHook hook) {
		// A null target gives null, not a proxy.
		if (target == null) {
			return null;
		}
		Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
		// Superclasses are walked because getInterfaces lists only those declared by that class
		// itself. The set drops repeats and keeps their order.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Class<?> i : c.getInterfaces()) {
				interfaces.add(i);
			}
		}
		return Proxy.newProxyInstance(target.getClass().getClassLoader(),
				interfaces.toArray(new Class<?>[interfaces.size()]), hook);
	}
}
