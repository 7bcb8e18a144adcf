/*
 * Checks two plugin hooks under Robolectric. The first test wraps an identity Provider in a proxy
 * built by ProxyResults.create with an AuthorityRewriter. Because the provider returns its
 * argument unchanged, each query result shows exactly what Uri the proxy passed on. The second
 * test registers a reflective IJobScheduler with ShadowServiceManager that records each scheduled
 * JobInfo, and then installs JobSchedulerHook. It then reads the binder back out of
 * ServiceManager's cache and calls schedule through it, so the recorded job shows what reached the
 * platform side after the install.
 */
package com.bytedance.frameworks.plugin.hooks;

import static org.junit.Assert.assertEquals;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.net.Uri;
import android.os.IBinder;
import android.os.IInterface;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class PluginHooksTest {

    interface Provider {
        Uri query(String callingPackage, Uri uri);
    }

    @Test
    public void authorityRewriterSendsTargetUrisToTheStubAuthority() {
        // Identity implementation: any change in the returned Uri comes from the proxy layer, not
        // from the provider.
        Provider provider = (callingPackage, uri) -> uri;
        AuthorityRewriter rewriter = new AuthorityRewriter("com.host.stub", "com.plugin.data");
        // The rewriter is given the provider as its proxy target and is also the handler passed to
        // ProxyResults.create.
        rewriter.setProxy(provider);
        Provider hooked = (Provider) ProxyResults.create(provider, rewriter);

        // Trace: authority com.plugin.data becomes com.host.stub, the path and the existing sort
        // parameter stay, and target_authority=com.plugin.data is appended as the last query
        // parameter.
        assertEquals("content://com.host.stub/items/3?sort=name&target_authority=com.plugin.data",
                hooked.query("p", Uri.parse("content://com.plugin.data/items/3?sort=name")).toString());
        // Encoded characters, %2F in the path and %26 inside a query value, come out still encoded
        // rather than being split into extra segments or parameters.
        assertEquals("content://com.host.stub/a%2Fb?q=x%26y&sort=name&target_authority=com.plugin.data",
                hooked.query("p", Uri.parse("content://com.plugin.data/a%2Fb?q=x%26y&sort=name")).toString());
        // A Uri whose authority is not the configured one passes through untouched, with no
        // parameter added.
        assertEquals("content://com.other/items", hooked.query("p", Uri.parse("content://com.other/items")).toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scheduleThroughTheInstalledHookRunsTheJobInTheHostPackage() throws Exception {
        // IJobScheduler is a hidden platform interface, so it is loaded by name and schedule is
        // later invoked reflectively.
        Class<IInterface> schedulerClass = (Class<IInterface>) Class.forName("android.app.job.IJobScheduler");
        List<JobInfo> scheduled = new ArrayList<>();
        // Proxy implementing IJobScheduler: records the JobInfo argument of schedule (index 1,
        // after the package String) and returns RESULT_SUCCESS for int-returning methods, null
        // otherwise.
        IInterface platform = (IInterface) Proxy.newProxyInstance(schedulerClass.getClassLoader(),
                new Class<?>[] {schedulerClass}, (proxy, method, args) -> {
                    if (method.getName().equals("schedule")) scheduled.add((JobInfo) args[1]);
                    return method.getReturnType() == int.class ? JobScheduler.RESULT_SUCCESS : null;
                });
        ShadowServiceManager.addBinderService("jobscheduler", schedulerClass, platform);

        // Installed after registration; the lookups below read ServiceManager's sCache, so they
        // see whatever binder the install left there.
        new JobSchedulerHook().install();

        Field cache = Class.forName("android.os.ServiceManager").getDeclaredField("sCache");
        cache.setAccessible(true);
        IBinder binder = ((Map<String, IBinder>) cache.get(null)).get("jobscheduler");
        // asInterface turns the cached binder into the scheduler object that the schedule call
        // goes through.
        Object scheduler = Class.forName("android.app.job.IJobScheduler$Stub")
                .getMethod("asInterface", IBinder.class).invoke(null, binder);
        JobInfo job = new JobInfo.Builder(7, new ComponentName("com.plugin.app", "com.plugin.app.SyncService")).build();
        Object result = schedulerClass.getMethod("schedule", String.class, JobInfo.class).invoke(scheduler, null, job);

        assertEquals(JobScheduler.RESULT_SUCCESS, result);
        assertEquals(1, scheduled.size());
        // Only the package of the job's service component is expected to change, to the test
        // application's package; the class name stays the plugin's.
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication().getPackageName(), "com.plugin.app.SyncService"),
                scheduled.get(0).getService());
    }
}
