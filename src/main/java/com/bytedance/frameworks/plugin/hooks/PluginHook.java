package com.bytedance.frameworks.plugin.hooks;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A hook over one object (the "proxy" it wraps). Used as the InvocationHandler of the proxies put
 * in its place, it runs the handler registered for the called method's name around the real call.
 */
public abstract class PluginHook implements InvocationHandler {

	/**
	 * These handlers are common to every hook. An entry of the same name in methodHandlers wins
	 * over them.
	 */
	protected static Map<String, BaseMethodHook> sharedMethodHandlers = new HashMap<String, BaseMethodHook>();

	protected Map<String, BaseMethodHook> methodHandlers = new HashMap<String, BaseMethodHook>();

	private Object proxy;

	public abstract void install();

	public Object getProxy() {
		return proxy;
	}

	public void setProxy(Object proxy) {
		this.proxy = proxy;
	}

	@Override
	public Object invoke(Object receiver, Method method, Object[] args) throws Throwable {
		// The lookup is by method name only, so every overload of a method shares one handler.
		BaseMethodHook handler = methodHandlers.get(method.getName());
		if (handler == null) {
			handler = sharedMethodHandlers.get(method.getName());
		}
		Object target = getProxy();
		if (handler != null) {
			// A result from the before call replaces the real call.
			Object early = handler.invoke(target, method, args);
			if (early != null) {
				return early;
			}
		}
		Object result;
		try {
			// The call goes to the wrapped object, not to the receiver. The receiver is the proxy
			// itself, so calling it would loop back into this handler.
			result = method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// The reflection wrapper is unwrapped so the caller sees the exception the real method
			// threw.
			throw e.getCause();
		}
		// The after handler runs whenever a handler exists, including when its before call
		// returned null.
		return handler == null ? result : handler.invoke(target, method, args, result);
	}
}
