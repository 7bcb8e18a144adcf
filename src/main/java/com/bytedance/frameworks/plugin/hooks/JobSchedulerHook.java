/*
 * Rewrites the service component of jobs scheduled through the system job scheduler so that it
 * names the host app's package. install wraps the jobscheduler binder in a ServiceBinderHook and
 * installs it. It then sets this hook's proxy to the IJobScheduler interface that asInterface
 * builds on that binder proxy. After that, schedule calls pass through JobScheduleHandler, which
 * edits the JobInfo in place before delegating.
 */
package com.bytedance.frameworks.plugin.hooks;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.bytedance.frameworks.plugin.PluginContextHolder;
import com.bytedance.frameworks.plugin.reflect.FieldHelper;
import com.bytedance.frameworks.plugin.reflect.MethodHelper;

import java.lang.reflect.Method;

public class JobSchedulerHook extends PluginHook {

    static {
        sharedMethodHandlers.put("schedule", new JobScheduleHandler());
    }

    @Override
    public void install() {
        ServiceBinderHook installer = new ServiceBinderHook("jobscheduler", this);
        installer.install();
        // Reflection failures are swallowed, which leaves this hook's proxy unset.
        try {
            // 设置代理
            setProxy(MethodHelper.getMethod(Class.forName("android.app.job.IJobScheduler$Stub"), "asInterface",
                    new Class[] { IBinder.class }).invoke(null, new Object[] { installer.getProxy() }));
        } catch (Exception e) {
        }
    }

    static class JobScheduleHandler extends BaseMethodHook {

        @Override
        public Object invoke(Object receiver, Method method, Object[] args) {
            // JobInfo exists only from Lollipop on, so older versions pass the call through
            // unchanged. From API 34 on a namespace comes before the JobInfo.
            int index = args != null && args.length > 1 && args[1] instanceof JobInfo ? 1 : 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && args != null && args.length > 0 && args[index] instanceof JobInfo) {
                JobInfo jobInfo = (JobInfo) args[index];
                ComponentName componentName = jobInfo.getService();
                // Jobs with no service component, or with one already in the host package, are
                // left as they are. For example, plugin.pkg/com.plugin.SyncJob becomes
                // host.pkg/com.plugin.SyncJob: only the package changes and the class name is
                // kept.
                if (componentName != null
                        && !TextUtils.equals(componentName.getPackageName(), PluginContextHolder.getAppContext().getPackageName())) {
                    try {
                        ComponentName newComponentName = new ComponentName(PluginContextHolder.getAppContext().getPackageName(),
                                componentName.getClassName());
                        // JobInfo offers no setter for its component, so the field is written by
                        // reflection. If that throws IllegalAccessException, the job goes on
                        // unchanged.
                        FieldHelper.setField(jobInfo, "service", newComponentName);
                    } catch (IllegalAccessException e) {

                    }
                }
            }
            return super.invoke(receiver, method, args);
        }
    }
}
