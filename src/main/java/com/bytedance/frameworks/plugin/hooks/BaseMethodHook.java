package com.bytedance.frameworks.plugin.hooks;

import java.lang.reflect.Method;

/**
 * The handler of one hooked method: invoke(receiver, method, args) runs before the real call and
 * may edit args (null lets the call go ahead); invoke(..., result) runs after it and returns the
 * result the caller gets.
 */
public class BaseMethodHook {

	/**
	 * Runs before the real call. A non-null return skips that call and becomes the caller's
	 * result.
	 */
	public Object invoke(Object receiver, Method method, Object[] args) {
		return null;
	}

	/**
	 * Runs only after the real call returned normally. If it threw, this is never reached.
	 */
	public Object invoke(Object receiver, Method method, Object[] args, Object result) {
		return result;
	}
}
