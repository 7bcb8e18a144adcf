/*
 * Hooks a named system service binder so that its queryLocalInterface answers with another hook's
 * proxy. The constructor registers that handler on this instance, and install passes the service
 * name and this hook to ServiceHookInstaller.
 */
package com.bytedance.frameworks.plugin.hooks;

import com.bytedance.frameworks.plugin.hook.ServiceHookInstaller;

import java.lang.reflect.Method;

public class ServiceBinderHook extends PluginHook {

	private String serviceName;
	
	public ServiceBinderHook(String serviceName, PluginHook hook) {
		this.serviceName = serviceName;
		methodHandlers.put("queryLocalInterface", new LocalInterfaceHandler(hook));
	}

	@Override
	public void install() {
		new ServiceHookInstaller(serviceName, this).install();
	}
	
	static class LocalInterfaceHandler extends BaseMethodHook {
		private PluginHook hook;
		
		public LocalInterfaceHandler(PluginHook h) {
			hook = h;
		}
		
		@Override
		public Object invoke(Object receiver, Method method, Object[] args) {
			return super.invoke(receiver, method, args);			
		}
		
		@Override
		public Object invoke(Object receiver, Method method, Object[] args,
				Object result) {
			return ProxyResults.create(hook.getProxy(), hook);
		}
	}

}
