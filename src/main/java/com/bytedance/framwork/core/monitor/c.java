package com.bytedance.framwork.core.monitor;

import android.content.Context;

import org.json.JSONObject;

/**
 * Entry points of the monitor for code outside this package: start-up, and the API logs that
 * the network layer reports.
 */
public class c
{
    public static boolean a(Context context, JSONObject header, MonitorManager.ParamsProvider provider)
    {
        return MonitorManager.init(context, header, provider);
    }

    // api error
    public static void a(final long duration, final long timestamp, final String uri, final String ip,
            final String sid, final int status, final JSONObject extra)
    {
        MonitorInitializer.getInstance().runWhenReady(new Runnable()
        {
            @Override
            public void run()
            {
                MonitorManager.getInstance().reportApiError(duration, timestamp, uri, ip, sid, status, extra);
            }
        });
    }

    // api all
    public static void b(final long duration, final long timestamp, final String uri, final String ip,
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
