// Stand-in for the maker's thread library (com.bytedance.frameworks.core.thread): a task for ThreadManager.
package com.bytedance.frameworks.core.thread;

public abstract class MonitorTask implements Runnable {
}
