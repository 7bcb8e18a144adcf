package com.bytedance.framwork.core.monitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the reports that arrive before the monitor has a config and hands them on once
 * MonitorManager tells it that the config is ready.
 */
public class MonitorInitializer
{
    private static final MonitorInitializer instance = new MonitorInitializer();

    /**
     * Reports arriving after this many are already waiting are dropped, not queued.
     */
    private static final int MAX_PENDING = 100;

    private final List<Runnable> pending = new ArrayList<Runnable>();

    public static MonitorInitializer getInstance()
    {
        return instance;
    }

    public void onConfigReady()
    {
        List<Runnable> tasks;
        synchronized (this)
        {
            // The queue is copied and cleared under the lock. The tasks then run outside it, so
            // other threads calling runWhenReady are not blocked meanwhile.
            tasks = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable task : tasks)
            task.run();
    }

    void runWhenReady(Runnable task)
    {
        synchronized (this)
        {
            if (MonitorManager.getInstance() == null)
            {
                if (pending.size() < MAX_PENDING)
                    pending.add(task);
                return;
            }
        }
        task.run();
    }
}
