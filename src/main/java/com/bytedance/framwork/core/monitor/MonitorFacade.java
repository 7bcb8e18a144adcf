package com.bytedance.framwork.core.monitor;

import android.content.Context;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Entry points of the monitor for code outside this package: start-up, the config's service
 * switches, and the logs that the app and its network layer report.
 */
public class MonitorFacade
{
    public static boolean init(Context context, JSONObject header, MonitorManager.ParamsProvider provider)
    {
        return MonitorManager.init(context, header, provider);
    }

    // a service switch of the config (allow_service_name)
    public static boolean isServiceAllowed(String serviceName)
    {
        MonitorManager manager = MonitorManager.getInstance();
        // This is false before init, while getInstance still returns null.
        return manager != null && manager.isServiceAllowed(serviceName);
    }

    // a log of a type that the config allows
    public static void reportLog(final String logType, final JSONObject log)
    {
        // Once the manager exists, the task runs at once on the calling thread. Before that it is
        // queued, and dropped once MAX_PENDING tasks are waiting.
        MonitorInitializer.getInstance().runWhenReady(new Runnable()
        {
            @Override
            public void run()
            {
                MonitorManager manager = MonitorManager.getInstance();
                // A null log, a type the config does not allow, or sending turned off drops the
                // log silently. It is turned into text only when the task runs, so a queued log
                // reflects later edits to the JSONObject.
                if (log != null && manager.isLogTypeAllowed(logType) && manager.isLogSendEnabled())
                    manager.getReporter().reportLog(logType, log.toString());
            }
        });
    }

    // durations of a service that the config allows, one metric per key
    public static void reportDurations(final String serviceName, final JSONObject durations, JSONObject extra)
    {
        MonitorInitializer.getInstance().runWhenReady(new Runnable()
        {
            @Override
            public void run()
            {
                MonitorManager manager = MonitorManager.getInstance();
                // The whole set is dropped, not just some keys, when the service is not allowed or
                // sending is off.
                if (durations == null || !manager.isServiceAllowed(serviceName) || !manager.isLogSendEnabled())
                    return;
                Iterator<String> keys = durations.keys();
                while (keys.hasNext())
                {
                    String key = keys.next();
                    // A value that is not a number gives NaN from optDouble, and NaN is sent as
                    // the metric.
                    manager.getReporter().reportMetric(serviceName, key, (float) durations.optDouble(key));
                }
            }
        });
    }

    // api error
    public static void reportApiError(final long duration, final long timestamp, final String uri, final String ip,
            final String sid, final int status, final JSONObject extra)
    {
        MonitorInitializer.getInstance().runWhenReady(new Runnable()
        {
            @Override
            public void run()
            {
                // Unlike the calls above, no allow checks are done here, so any filtering is up to
                // MonitorManager.
                MonitorManager.getInstance().reportApiError(duration, timestamp, uri, ip, sid, status, extra);
            }
        });
    }

    // api all
    public static void reportApiAll(final long duration, final long timestamp, final String uri, final String ip,
            final String sid, final int status, final JSONObject extra)
    {
        MonitorInitializer.getInstance().runWhenReady(new Runnable()
        {
            @Override
            public void run()
            {
                MonitorManager.getInstance().reportApiAll(duration, timestamp, uri, ip, sid, status, extra);
            }
        });
    }
}
