/*
 * Checks startup of the process-wide MonitorManager inside a Robolectric application, using the
 * local BackendServer. One test stores a monitor config in shared preferences with a current
 * refresh time and lets the main looper run the startup. It then feeds one finished API call to
 * the network monitor listener and polls the backend's collected reports for a memory metric and
 * an api_all log, each carrying the device id. The other test points the backend property at a
 * port nobody listens on and waits for the instance to appear anyway.
 */
package com.bytedance.framwork.core.monitor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import backend.BackendServer;
import com.bytedance.frameworks.baselib.network.http.NetworkParams;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.applog.AppLog;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonitorManagerTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void theStartWithAHeldConfigReportsAMetricAndAnApiLogToTheBackend() throws Exception {
        BackendServer.start();
        // Reports left by earlier tests would otherwise satisfy the polls below.
        BackendServer.MONITOR_REPORTS.clear();
        resetMonitor();
        Context app = RuntimeEnvironment.getApplication();
        // Uses the backend's own settings data, with polling_interval set to 1.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/monitor_settings.json"))))
                .getJSONObject("data").put("polling_interval", 1);
        // A refresh time of now marks the stored config as current; commit writes synchronously,
        // so the values are there before the looper runs.
        app.getSharedPreferences("monitor_config", Context.MODE_PRIVATE).edit()
                .putString("monitor_net_config", config.toString())
                .putLong("monitor_configure_refresh_time", System.currentTimeMillis()).commit();

        // AppLog's config update reaches EyeUApplication.initHeaderInfo, which starts the monitor
        shadowOf(Looper.getMainLooper()).idle();
        // the network stack tells the app's monitor listener of a finished request
        ((NetworkParams.ApiMonitorListener) NetworkParams.monitor).monitorApiOk(120L, System.currentTimeMillis(), "http://app-api.example/eyeu/file/list/", "api", null);

        // Reports must contain this JSON fragment as well as the log marker, so a report sent
        // under another device id does not count.
        String deviceId = "\"device_id\":\"" + AppLog.getServerDeviceId() + "\"";
        assertTrue(awaitReport("\"service\":\"mem_monitor\"", deviceId));
        assertTrue(awaitReport("\"log_type\":\"api_all\"", deviceId));
    }

    @Test
    public void withNoHeldConfigTheMonitorStartsWhenNoSettingsHostAnswers() throws Exception {
        String backend = BackendServer.start();
        resetMonitor();
        // Binding port 0 and closing the socket gives a local port with nothing listening, so
        // settings requests fail to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(RetrofitUtils.BACKEND_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        try {
            shadowOf(Looper.getMainLooper()).idle();
            // Polls at most 100 times at 100 ms, about 10 s in all, before the assertion.
            for (int i = 0; i < 100 && MonitorManager.getInstance() == null; i++) Thread.sleep(100);
            assertNotNull(MonitorManager.getInstance());
        } finally {
            // Restores the URL returned by start so later tests reach the backend again.
            System.setProperty(RetrofitUtils.BACKEND_PROPERTY, backend);
        }
    }

    /**
     * Each round scans every collected report and returns true at the first one containing both
     * strings; after 100 rounds of 100 ms it returns false.
     */
    private static boolean awaitReport(String part, String header) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String report : BackendServer.MONITOR_REPORTS) {
                if (report.contains(part) && report.contains(header)) return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    // the monitor is one per process; each test's application starts it afresh
    private static void resetMonitor() throws Exception {
        // instance goes back to null and configLoaded to false.
        for (String name : new String[] {"instance", "configLoaded"}) {
            Field field = MonitorManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("instance") ? null : false);
        }
    }
}
