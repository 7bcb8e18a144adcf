// Stand-in for the ffmpeg4android library's general utilities (com.netcompss.ffmpeg4android.GeneralUtils):
// split a command line, read the status line of a run's log.
package com.netcompss.ffmpeg4android;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class GeneralUtils {

    /** The status line of a run that ended well. */
    public static final String STATUS_FINISHED_OK = "Transcoding Status: Finished OK";

    /** The command line split into its arguments (they hold no spaces). */
    public static String[] splitCommand(String command) {
        return command.trim().split("\\s+");
    }

    /** The last status line of the log, or an empty string when there is none. */
    public static String readStatusLine(String logPath) {
        String status = "";
        try (BufferedReader reader = new BufferedReader(new FileReader(logPath))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("Transcoding Status:")) {
                    status = line;
                }
            }
        } catch (IOException ignored) {
        }
        return status;
    }
}
