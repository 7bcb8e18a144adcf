// Stand-in for the maker's monitor SDK (com.bytedance.frameworks.core.monitor): the registry of config listeners.
package com.bytedance.frameworks.core.monitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigCenter {
    public interface ConfigListener {
    }

    private static final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    public static void registerListener(ConfigListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }
}
