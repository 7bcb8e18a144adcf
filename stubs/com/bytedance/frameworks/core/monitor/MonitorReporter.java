// Stand-in for the maker's monitor SDK (com.bytedance.frameworks.core.monitor): queues metrics and logs and, on
// each timer tick (every getPollingInterval() seconds), sends a batch as JSON {"header", "data"} through the
// callback's sendLog to the first report URL that takes it; failures back off and retry, then drop the batch.
package com.bytedance.frameworks.core.monitor;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MonitorReporter {
    public interface ReporterCallback {
        void onTimer();
        int getPollingInterval();
        int getOnceMaxCount();
        List<String> getReportUrls();
        JSONObject getCommonParams();
        int getMaxRetryCount();
        int getReportFailBaseTime();
        long getMoreChannelStopInterval();
        boolean isLogRemoveEnabled();
        ApiResponse sendLog(long type, String url, byte[] data, int maxCompressMetricType, String mixedLogMetricType);
    }

    private static final int MAX_QUEUED = 2000;

    private final ReporterCallback callback;
    private final LinkedList<JSONObject> queue = new LinkedList<>();
    private final Map<String, Long> stoppedUntil = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "monitor-reporter");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> tick;
    private int interval;
    private volatile boolean uploadEnabled = true;
    private int failures;
    private long retryAt;

    public MonitorReporter(Context context, ReporterCallback callback) {
        this.callback = callback;
        onConfigUpdated();
    }

    /** Re-reads the polling interval. */
    public synchronized void onConfigUpdated() {
        int seconds = Math.max(1, callback.getPollingInterval());
        if (tick != null && seconds == interval) return;
        if (tick != null) tick.cancel(false);
        interval = seconds;
        tick = timer.scheduleWithFixedDelay(this::onTick, seconds, seconds, TimeUnit.SECONDS);
    }

    public void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    public void reportMetric(String type, String key, float value) {
        try {
            JSONObject item = new JSONObject();
            item.put("log_type", "performance_monitor");
            item.put("service", type);
            item.put("key", key);
            item.put("value", value);
            enqueue(item);
        } catch (Exception ignored) {
        }
    }

    public void reportLog(String type, String json) {
        try {
            JSONObject item = new JSONObject(json);
            if (!item.has("log_type")) item.put("log_type", type);
            enqueue(item);
        } catch (Exception ignored) {
        }
    }

    private void enqueue(JSONObject item) throws Exception {
        if (!item.has("timestamp")) item.put("timestamp", System.currentTimeMillis());
        synchronized (queue) {
            if (queue.size() >= MAX_QUEUED) queue.removeFirst();
            queue.add(item);
        }
    }

    private void onTick() {
        try {
            callback.onTimer();
        } catch (Throwable ignored) {
        }
        try {
            upload();
        } catch (Throwable ignored) {
        }
    }

    private void upload() throws Exception {
        long now = System.currentTimeMillis();
        List<JSONObject> batch;
        synchronized (queue) {
            if (!uploadEnabled || queue.isEmpty() || now < retryAt) return;
            batch = new ArrayList<>(queue.subList(0, Math.min(queue.size(), callback.getOnceMaxCount())));
        }
        JSONObject body = new JSONObject();
        body.put("header", callback.getCommonParams());
        body.put("data", new JSONArray(batch));
        byte[] data = body.toString().getBytes("UTF-8");
        // a URL that failed rests for getMoreChannelStopInterval() ms while the others are tried
        List<String> urls = new ArrayList<>();
        for (String url : callback.getReportUrls()) {
            Long until = stoppedUntil.get(url);
            if (until == null || until <= now) urls.add(url);
        }
        if (urls.isEmpty()) urls.addAll(callback.getReportUrls());
        for (String url : urls) {
            ApiResponse response = callback.sendLog(batch.size(), url, data, 1, null);
            if (response != null && response.statusCode == 200) {
                drop(batch);
                failures = 0;
                retryAt = 0;
                return;
            }
            stoppedUntil.put(url, now + callback.getMoreChannelStopInterval());
        }
        failures++;
        if (failures >= callback.getMaxRetryCount() || callback.isLogRemoveEnabled()) {
            drop(batch);
            failures = 0;
        } else {
            retryAt = now + callback.getReportFailBaseTime() * 1000L * failures;
        }
    }

    private void drop(List<JSONObject> batch) {
        synchronized (queue) {
            queue.removeAll(batch);
        }
    }
}
