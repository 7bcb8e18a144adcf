// Stand-in for the maker's trace-log library (com.bytedance.framwork.core.trace): where TraceLogger keeps its
// files (<files>/trace_log), their size limit in MB (10 unless given) and the common params written with each line.
package com.bytedance.framwork.core.trace;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;

public class TraceLogSetup {
    private static volatile TraceLogSetup instance;

    final File dir;
    final long fileLimit;
    volatile JSONObject commonParams;

    private TraceLogSetup(Context context, long fileLimit) {
        this.dir = new File(context.getFilesDir(), "trace_log");
        this.fileLimit = fileLimit * 1024 * 1024;
    }

    public static void init(Context context) {
        initWithFileLimit(context, 10);
    }

    public static void initWithFileLimit(Context context, long fileLimit) {
        if (instance == null) instance = new TraceLogSetup(context.getApplicationContext(), fileLimit);
    }

    public static TraceLogSetup getInstance() {
        return instance;
    }

    public void setCommonParams(JSONObject params) {
        commonParams = params;
    }
}
