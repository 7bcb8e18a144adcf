// Stand-in for the ffmpeg4android library (com.netcompss), which no registry serves: a command
// that is not an ffmpeg command line.
package com.netcompss.ffmpeg4android;

public class CommandValidationException extends Exception {
    public CommandValidationException(String message) {
        super(message);
    }
}
