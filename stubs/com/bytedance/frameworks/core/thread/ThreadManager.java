// Stand-in for the maker's thread library (com.bytedance.frameworks.core.thread): one background worker thread.
package com.bytedance.frameworks.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "monitor-task");
        t.setDaemon(true);
        return t;
    });

    public static ThreadManager getInstance() {
        return instance;
    }

    public void execute(MonitorTask task) {
        executor.execute(task);
    }
}
