/*
 * Forces the package name passed to the mount service's mkdirs call to be the host app's. install
 * hooks the mount binder through a ServiceBinderHook and sets this hook's proxy to the
 * IMountService interface built on it. Setup errors are swallowed.
 */
package com.bytedance.frameworks.plugin.hooks;

import android.os.IBinder;
import android.text.TextUtils;

import com.bytedance.frameworks.plugin.PluginContextHolder;
import com.bytedance.frameworks.plugin.reflect.MethodHelper;

import java.lang.reflect.Method;

public class MountServiceHook extends PluginHook {

	static {
		sharedMethodHandlers.put("mkdirs", new MkdirsHandler());
	}

	@Override
	public void install() {
		ServiceBinderHook installer = new ServiceBinderHook("mount", this);
		installer.install();
		try {
			// 设置代理
			setProxy(MethodHelper.getMethod(Class.forName("android.os.storage.IMountService$Stub"), "asInterface",
					new Class[] { IBinder.class }).invoke(null, new Object[] { installer.getProxy() }));
		} catch (Exception e) {
		}
	}

	static final class MkdirsHandler extends BaseMethodHook {
		@Override
		public Object invoke(Object receiver, Method method, Object[] args) {
			// A first argument that is a String other than the host package name, such as a
			// plugin's package, is replaced by the host's before delegating.
			if (args != null && args.length > 0 && args[0] instanceof String
					&& !TextUtils.equals((String) args[0], PluginContextHolder.getAppContext().getPackageName())) {
				args[0] = PluginContextHolder.getAppContext().getPackageName();
			}
			return super.invoke(receiver, method, args);
		}
	}
}
