/*
 * Builds ffmpeg command lines that watermark a video, mix in background music or grab a thumbnail
 * frame, and runs them through a native loader. Callers take the single instance and call a build
 * method, which writes a watermark PNG or looped audio into the DCIM output folder and records
 * those paths in fields. They then pass the returned array to transcode, which runs the commands
 * in order under a wake lock, deletes the recorded temporary files and judges success from the
 * status line of a log in the app's files folder. The build methods and transcode all lock the
 * same instance.
 */
package com.ss.android.eyeu.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.article.common.utility.Logger;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.model.MediaInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

public class FFmpegHelper {

    /**
     * Outcome of transcode; error holds the cause whenever success is false.
     */
    public static class TranscodeResult {
        public boolean success;
        public Throwable error;
    }

    private static volatile FFmpegHelper instance;

    /**
     * Native runner, created on the first transcode and reused by every later one.
     */
    private static LoadJNI jni;
    /**
     * Files folder path with a trailing slash; native runs use it as their working directory, and
     * the status log is kept here.
     */
    private static String workDir;
    private static String outputDir;
    private static String logPath;
    private static String ffmpegDir;
    private static final String FRAME_RATE_COMMAND = "ffmpeg -y -i %s -strict -2 -an -r " + VideoConfig.frameRate + " ";
    private String watermarkPath;
    private String tempAudioPath;
    private String tempFilePath;

    /**
     * Private, so instances come only from getInstance; it fills the static paths and creates the
     * output and ffmpeg folders when they are missing.
     */
    private FFmpegHelper(){
        workDir = EyeUApplication.getInstance().getFilesDir().getAbsolutePath() + "/";
        logPath = workDir + "vk.log";

        initOutputDir();
        initFfmpegDir();
    }

    private void initOutputDir() {
        outputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/EyeU/";
        File outputFolder = new File(outputDir);
        if (!outputFolder.exists()) {
            outputFolder.mkdirs();
        }
    }

    private void initFfmpegDir() {
        ffmpegDir = EyeUApplication.getInstance().getFilesDir().getAbsolutePath() + "/FFmpeg";
        File folder = new File(ffmpegDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Besides returning the path, this deletes any old file there and stores the path, so that
     * transcode removes the new file once it has run.
     */
    public String getWatermarkPath() {
        watermarkPath = outputDir + "watermark.png";
        File file = new File(watermarkPath);
        if (file.exists()) {
            file.delete();
        }
        return watermarkPath;
    }

    public String getTempAudioPath() {
        tempAudioPath = outputDir + "tempAudio.mp3";
        File file = new File(tempAudioPath);
        if (file.exists()) {
            file.delete();
        }
        return tempAudioPath;
    }

    /**
     * The bitmap is saved as a PNG first because the command reads it through ffmpeg's movie
     * filter and overlays it at the top-left corner; -s scales the output, e.g. a videoSize of
     * (720, 1280) gives 720x1280.
     */
    public synchronized String[] buildWatermarkCommands(String inPath, Bitmap watermarkBm, Pair<Integer, Integer> videoSize, String outPath) {
        String watermarkPath = getWatermarkPath();
        saveBitmapPng(watermarkBm, watermarkPath);
        String scale = String.valueOf(videoSize.first) + "x" + String.valueOf(videoSize.second);
        String command = new Formatter().format("ffmpeg -i %s -strict -2 -vf movie=%s[watermark];[in][watermark]overlay=0:0 -s %s -b:v 4800k -vcodec mpeg4 %s", inPath, watermarkPath, scale, outPath).toString();
        return new String[]{command};
    }

    public synchronized String[] buildOverlayCommands(MediaInfo info, String audioPath, Bitmap watermarkBm, Pair<Integer, Integer> videoSize, String outPath) throws IOException {
        String inPath = info.path;
        String watermarkPath = getWatermarkPath();
        saveBitmapPng(watermarkBm, watermarkPath);
        String scale = String.valueOf(videoSize.first) + "x" + String.valueOf(videoSize.second);

        //以 mp4 配乐的 duration 和 视频 的 duration 来算videoDuration与audioDuration来对比算配乐需要复制的周期
        MediaMetadataRetriever videoRetriever = new MediaMetadataRetriever();
        videoRetriever.setDataSource(inPath);
        // Both durations are in milliseconds; a file without a duration entry makes Long.valueOf
        // throw NumberFormatException.
        long videoDuration = Long.valueOf(videoRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        MediaMetadataRetriever audioRetriever = new MediaMetadataRetriever();
        audioRetriever.setDataSource(audioPath);
        long audioDuration = Long.valueOf(audioRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        videoRetriever.release();
        audioRetriever.release();
        // The output is cut to the video's length with -t, so music longer than the video is
        // trimmed.
        String durationText = formatTimestamp(videoDuration);

        String[] commands;
        // Music is looped only when it is shorter than the video, and never when mediaSource is 2.
        // Example: a 25000 ms video and 10000 ms of music give 25000 / 10000 + 1 = 3 copies, or
        // 30000 ms of audio, which -t cuts at 00:00:25.000. An audio duration of 0 here makes the
        // division throw ArithmeticException.
        if (audioDuration < videoDuration && info.mediaSource != 2) {
            int copyTimes = (int)(videoDuration / audioDuration + 1);
            String tempAudio = getTempAudioPath();
            // The concat command comes first in the array because the merge command reads the
            // looped file it writes.
            String concatAudioCommand = buildAudioConcatCommand(audioPath, tempAudio, copyTimes);
            String mergeCommand = new Formatter().format("ffmpeg -i %s -i %s -strict -2 -map_metadata:s:v 0:s:v -filter_complex [1:a]atempo=1.0[a1];movie=%s[watermark];[0:v][watermark]overlay=0:0[outv] -map [outv] -map [a1] -s %s -b 4800k -vcodec mpeg4 -t %s %s", inPath, tempAudio, watermarkPath, scale, durationText, outPath).toString();
            commands = new String[]{concatAudioCommand, mergeCommand};
        } else {
            // The same merge as above, reading the music file directly.
            String mergeCommand = new Formatter().format("ffmpeg -i %s -i %s -strict -2 -map_metadata:s:v 0:s:v -filter_complex [1:a]atempo=1.0[a1];movie=%s[watermark];[0:v][watermark]overlay=0:0[outv] -map [outv] -map [a1] -s %s -b 4800k -vcodec mpeg4 -t %s %s", inPath, audioPath, watermarkPath, scale, durationText, outPath).toString();
            commands = new String[]{mergeCommand};
        }

        return commands;
    }

    /**
     * Feeds the first audio stream of a single input to the concat filter n times and encodes with
     * audio quality 4; for n = 3 the filter text is [0:a][0:a][0:a]concat=n=3:v=0:a=1[audio].
     */
    private String buildAudioConcatCommand(String audioPath, String outAudioPath, int n) {
        StringBuilder audioParams = new StringBuilder();
        for (int i = 0; i < n; i++) {
            audioParams.append("[0:a]");//填写n个，以配乐文件的音频0通道作为输入 构建新音乐轨
        }
        return new Formatter().format("ffmpeg -i %s -filter_complex %sconcat=n=%d:v=0:a=1[audio] -map [audio] -q:a 4 %s", audioPath, audioParams.toString(), n, outAudioPath).toString();
    }

    //dumps a thumbnail of an input video to an output image
    public synchronized String[] buildThumbnailCommand(String inPath, String outPath) {
        // -an drops audio, -t limits reading to the first 100 ms, and -y overwrites any existing
        // output.
        String command = new Formatter().format("ffmpeg -y -i %s -strict -2 -an -t 00:00:00.100 %s", inPath, outPath).toString();
        return new String[]{command};
    }

    /**
     * Works as a cache: a non-empty PNG from an earlier call is returned without running ffmpeg,
     * and an empty one is deleted and made again. The path is returned without checking the
     * transcode result, so after a failure the file may not exist.
     */
    public File extractFrame(String path) {
        File frameFile = getFrameFile(path);
        if (frameFile.exists()) {
            if (frameFile.length() > 0) {
                return frameFile;
            }
            frameFile.delete();
        }
        String[] command = buildThumbnailCommand(path, frameFile.getAbsolutePath());
        transcode(command);

        return frameFile;
    }

    /**
     * Names the PNG after the text before the first dot, e.g. clip.v2.mp4 becomes clip.png, so
     * videos with the same base name share one file; a name without a dot makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public File getFrameFile(String path) {
        String videoName = new File(path).getName();
        String pureName = videoName.substring(0, videoName.indexOf("."));
        return new File(ffmpegDir + "/" + pureName + ".png");
    }

    /**
     * Whole minutes and hours are carried out of the seconds, e.g. 75500 gives 00:01:15.500.
     */
    private String formatTimestamp(long input) { // 毫秒 to 00:00:00.000 (h:mm:ss.SSS)
        Logger.d("FFMpegHelper", "input\t" + String.valueOf(input));
        // Whole seconds give the hours, minutes and two-digit seconds, and what is left of input
        // gives the milliseconds.
        int second = (int)(input / 1000);
        String time = String.format(Locale.US, "%02d:%02d:", second / 3600, second / 60 % 60);
        if (second % 60 <= 9) {
            time += "0" + second % 60;
        } else {
            time += second % 60;
        }

        String millisecond = String.valueOf(input - second * 1000);
        if (millisecond.length() > 3) {
            millisecond = millisecond.substring(0, 3);
            Logger.d("FFMpegHelper", millisecond);
        }
        // milliseconds are always written with three digits
        while (millisecond.length() < 3) {
            millisecond = "0" + millisecond;
        }

        time += "." + millisecond;
        return time;
    }

    /**
     * Creates the single instance on the first call, which also sets the shared paths and creates
     * the folders.
     */
    public static synchronized FFmpegHelper getInstance() {
        if (instance == null) {
            synchronized (FFmpegHelper.class) {
                if (instance == null) {
                    instance = new FFmpegHelper();
                }
            }
        }
        return instance;
    }

    public synchronized TranscodeResult transcode(String[] commands) {
        Throwable exception = null;
        boolean result = false;

        // A partial wake lock keeps the CPU running while ffmpeg works, and the finally block
        // releases it even when a command throws.
        PowerManager powerManager = (PowerManager) EyeUApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
            wakeLock.acquire();
        }
        if (jni == null) {
            jni = new LoadJNI();
        }

        try {
            // Commands run in array order, each split into arguments; a throw stops the rest, so a
            // later command never runs without the files the earlier ones should have made.
            for (String command : commands) {
                Logger.d("FFMpegHelper", "command is:\n" + command);
                String[] cmd = GeneralUtils.splitCommand(command);
                jni.run(cmd, workDir, EyeUApplication.getInstance().getApplicationContext());
            }
            result = true;
        } catch (CommandValidationException ex) {
            exception = ex;
            Logger.e("FFMpegHelper", Log.getStackTraceString(ex));
        } catch (Throwable ex) {
            exception = ex;
            Logger.e("FFMpegHelper", Log.getStackTraceString(ex));
        } finally {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                Logger.i("FFMpegHelper", "release wake lock");
            } else {
                Logger.i("FFMpegHelper", "wake lock already released");
            }

            //clean up temp files
            deleteTempFile(watermarkPath);
            deleteTempFile(tempAudioPath);
            deleteTempFile(tempFilePath);
        }

        // A run that threw nothing still counts only when the log's status line equals the
        // finished-ok status; any other line becomes an IllegalArgumentException in error.
        if (result) {
            String log = GeneralUtils.readStatusLine(logPath);
            Logger.i("FFMpegHelper", log);
            if (!log.equals(GeneralUtils.STATUS_FINISHED_OK)) {
                result = false;
                exception = new IllegalArgumentException("Transcode failed:\n" + log);
            }
        }

        TranscodeResult transcodeResult = new TranscodeResult();
        if (result) {
            transcodeResult.success = true;
        } else {
            transcodeResult.success = false;
            transcodeResult.error = exception;
        }

        return transcodeResult;
    }

    /**
     * Null or empty paths and missing files are skipped without error.
     */
    public void deleteTempFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File tempFile = new File(filePath);
            if (tempFile.exists()) {
                Logger.d("FFMpegHelper", "delete temp file:" + filePath);
                tempFile.delete();
            }
        }
    }

    /**
     * Replaces any file at path, compressing the bitmap in memory before writing it; an
     * IOException is printed and reported as false.
     */
    private static boolean saveBitmapPng(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);//100：不压缩
            byte[] byteArray = bos.toByteArray();
            FileOutputStream fout = new FileOutputStream(file);
            fout.write(byteArray);
            fout.flush();
            fout.close();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

}
