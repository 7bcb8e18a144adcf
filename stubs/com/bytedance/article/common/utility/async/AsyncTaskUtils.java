// Stand-in for the maker's AsyncTaskUtils: runs a task on the shared thread pool.
package com.bytedance.article.common.utility.async;

import android.os.AsyncTask;

public class AsyncTaskUtils {
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
