/*
 * Holds the frame rate, 6, that FFmpegHelper places after ffmpeg's -r option.
 */
package com.ss.android.eyeu.edit;

public class VideoConfig {

    public static int frameRate = 6;

}
