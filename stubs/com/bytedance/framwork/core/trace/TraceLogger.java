// Stand-in for the maker's trace-log library (com.bytedance.framwork.core.trace): appends each log as a JSON
// line to <files>/trace_log/<type>.log, starting the file afresh once it passes the size limit. Uploading the
// files is the maker's service and is not rebuilt: startUpload only notes the request.
package com.bytedance.framwork.core.trace;

import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;

public class TraceLogger {
    public static synchronized void log(String type, JSONObject json) {
        TraceLogSetup setup = TraceLogSetup.getInstance();
        if (setup == null || json == null) return;
        try {
            setup.dir.mkdirs();
            File file = new File(setup.dir, type + ".log");
            JSONObject line = new JSONObject(json.toString());
            if (setup.commonParams != null) line.put("header", setup.commonParams);
            try (FileWriter writer = new FileWriter(file, file.length() < setup.fileLimit)) {
                writer.write(line.toString());
                writer.write('\n');
            }
        } catch (Exception e) {
            Log.w("TraceLogger", e);
        }
    }

    public static void startUpload() {
        Log.i("TraceLogger", "trace log upload requested; files stay in trace_log");
    }
}
