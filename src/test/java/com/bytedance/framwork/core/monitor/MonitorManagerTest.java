package com.bytedance.framwork.core.monitor;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import backend.BackendServer;
import com.bytedance.article.common.b.d;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonitorManagerTest {

    @Test
    public void aHeldConfigMakesTheMonitorReportAMetricAndAnApiLogToTheBackend() throws Exception {
        BackendServer.start();
        BackendServer.MONITOR_REPORTS.clear();
        resetMonitor();
        Context app = RuntimeEnvironment.getApplication();
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data/monitor_settings.json"))))
                .getJSONObject("data").put("polling_interval", 1);
        app.getSharedPreferences("monitor_config", Context.MODE_PRIVATE).edit()
                .putString("monitor_net_config", config.toString())
                .putLong("monitor_configure_refresh_time", System.currentTimeMillis()).commit();

        c.a(app, new JSONObject().put("aid", 1138), () -> Collections.singletonMap("aid", "1138"));
        d.b(120, System.currentTimeMillis(), "http://app-api.example/eyeu/file/list/", "", "api", 200, 4, new JSONObject());

        assertTrue(awaitReport("\"service\":\"mem_monitor\""));
        assertTrue(awaitReport("\"log_type\":\"api_all\""));
    }

    private static boolean awaitReport(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String report : BackendServer.MONITOR_REPORTS) {
                if (report.contains(part) && report.contains("\"aid\":1138")) return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    // the monitor is one per process; each test's application starts it afresh
    private static void resetMonitor() throws Exception {
        for (String name : new String[] {"instance", "configLoaded"}) {
            Field field = MonitorManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("instance") ? null : false);
        }
    }
}
