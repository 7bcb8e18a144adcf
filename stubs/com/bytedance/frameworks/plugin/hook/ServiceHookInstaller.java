// Stand-in for the maker's plugin framework (com.bytedance.frameworks.plugin.hook): takes a system service's
// binder from ServiceManager, gives it to the hook as the object it wraps, and puts a binder proxy that runs
// through the hook in ServiceManager's cache under the service's name.
package com.bytedance.frameworks.plugin.hook;

import android.os.IBinder;
import android.util.Log;

import com.bytedance.frameworks.plugin.hooks.PluginHook;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Map;

public class ServiceHookInstaller {
    private final String serviceName;
    private final PluginHook hook;

    public ServiceHookInstaller(String serviceName, PluginHook hook) {
        this.serviceName = serviceName;
        this.hook = hook;
    }

    @SuppressWarnings("unchecked")
    public void install() {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            IBinder binder = (IBinder) serviceManager.getMethod("getService", String.class).invoke(null, serviceName);
            if (binder == null) return;
            hook.setProxy(binder);
            Object proxy = Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[]{IBinder.class}, hook);
            Field cache = serviceManager.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<String, IBinder>) cache.get(null)).put(serviceName, (IBinder) proxy);
        } catch (Exception e) {
            Log.w("ServiceHookInstaller", "cannot hook " + serviceName, e);
        }
    }
}
