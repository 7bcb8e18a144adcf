// Stand-in for the ffmpeg4android native loader (com.netcompss.loader.LoadJNI), which no registry
// serves: runs the ffmpeg program of the machine (Debian's ffmpeg) with the same arguments and
// writes its output and the status line to workDir/vk.log, as the library does.
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LoadJNI {

    public void run(String[] args, String workDir, Context context) throws CommandValidationException {
        if (args == null || args.length < 2 || !"ffmpeg".equals(args[0])) {
            throw new CommandValidationException("not an ffmpeg command");
        }
        File log = new File(workDir, "vk.log");
        String status;
        try {
            Process process = new ProcessBuilder(args).directory(new File(workDir))
                    .redirectErrorStream(true).redirectOutput(log).start();
            int exit = process.waitFor();
            status = exit == 0 ? GeneralUtils.STATUS_FINISHED_OK : "Transcoding Status: Failed (exit " + exit + ")";
        } catch (IOException | InterruptedException e) {
            status = "Transcoding Status: Failed (" + e.getMessage() + ")";
        }
        try (FileWriter writer = new FileWriter(log, true)) {
            writer.write("\n" + status + "\n");
        } catch (IOException ignored) {
        }
    }
}
