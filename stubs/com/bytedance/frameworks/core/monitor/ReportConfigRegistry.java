// Stand-in for the maker's monitor SDK (com.bytedance.frameworks.core.monitor): the registry of report-config listeners.
package com.bytedance.frameworks.core.monitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportConfigRegistry {
    public interface ReportConfigListener {
    }

    private static final List<ReportConfigListener> listeners = new CopyOnWriteArrayList<>();

    public static void registerListener(ReportConfigListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }
}
