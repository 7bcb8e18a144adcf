/*
 * Builds animated GIFs with Glide's AnimatedGifEncoder into in-memory streams, then writes them to
 * files. The five-argument constructor starts two worker threads. pushFrameData samples raw
 * frames, crops each to a square, saves a JPEG copy and queues a 240x240 copy to the quick thread,
 * which encodes at 10 fps. The quick thread forwards every holder to the normal thread, which
 * encodes at 6 fps. joinAndCheck queues an end marker and waits for both threads. The
 * three-argument constructor creates one encoder and starts no threads; addFrame and
 * finishEncoding then drive it directly into outputPath.
 */
package com.ss.android.eyeu.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bytedance.common.utility.LogUtil;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public class GifRecorder {
    private static final String TAG = GifRecorder.class.getSimpleName();

    /**
     * Side of the square saved as JPEG. GIF_FRAME_SIZE is the side of the encoded frames, read
     * once when each encoder is created.
     */
    public static int SCALED_FRAME_SIZE = 360;
    public static int GIF_FRAME_SIZE = 240;

    private ByteArrayOutputStream quickGifStream;
    private ByteArrayOutputStream normalGifStream;
    private com.bumptech.glide.gifencoder.AnimatedGifEncoder quickEncoder;
    private com.bumptech.glide.gifencoder.AnimatedGifEncoder normalEncoder;
    private String quickOutputPath;
    private String normalOutputPath;
    private Thread quickThread;
    private Thread normalThread;
    /**
     * Set by the worker threads and read by joinAndCheck only after join, which makes the writes
     * visible.
     */
    private boolean quickDone;
    private boolean normalDone;
    private LinkedBlockingQueue<FrameHolder> quickQueue;
    private LinkedBlockingQueue<FrameHolder> normalQueue;
    private String outputPath;
    private int normalFrameCount = 0;
    private int quickFrameCount = 0;
    private Activity activity;
    private String frameDirectory;
    private int frameWidth;
    private int frameHeight;
    /**
     * Counts accepted frames, so saved files are numbered from 1.
     */
    private int frameIndex = 0;
    private Bitmap frameBitmap;
    private boolean frameDirCreated;
    private FrameListener frameListener;
    private boolean notifyEnabled;
    private boolean notified;
    private int pushCounter = 0;

    /**
     * Frame buffers fill an ARGB_8888 bitmap of frameWidth x frameHeight, so each buffer must hold
     * at least frameWidth*frameHeight*4 bytes.
     */
    public GifRecorder(Activity activity, int frameWidth, int frameHeight, String normalGifPath, String quickGifPath) {
        this.activity = activity;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.normalOutputPath = normalGifPath;
        this.quickOutputPath = quickGifPath;
        this.frameDirectory = CameraFileUtils.getGifImagesDir(activity);
        frameBitmap = Bitmap.createBitmap(this.frameWidth, this.frameHeight,
                Bitmap.Config.ARGB_8888);
        initNormalEncoder();
        initQuickEncoder();
        quickQueue = new LinkedBlockingQueue<>();
        normalQueue = new LinkedBlockingQueue<>();
        quickThread = new Thread(quickEncodeTask);
        normalThread = new Thread(normalEncodeTask);
        quickThread.start();
        normalThread.start();
    }

    /**
     * mode 1 selects the 6 fps encoder and any other value the 10 fps one. Either is written to
     * outputPath by finishEncoding.
     */
    public GifRecorder(Activity activity, int mode, String outputPath) {
        this.activity = activity;
        this.outputPath = outputPath;
        if (mode == 1) {
            initNormalEncoder();
        } else {
            initQuickEncoder();
        }
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Keeps one call in every scanStep: with scanStep 3, calls 0, 3, 6 and so on are kept. A
     * scanStep of 0 throws ArithmeticException. Crops a frameWidth-sided square starting at row
     * offset, so offset + frameWidth must not exceed frameHeight; a 720x1280 frame allows offsets
     * up to 560.
     */
    public void pushFrameData(ByteBuffer data, int offset, int scanStep) {
        if (data == null) {
            return;
        }
        if (pushCounter++ % scanStep != 0) {
            return;
        }
        frameIndex++;
        long then = System.currentTimeMillis();
        frameBitmap.copyPixelsFromBuffer(data);
        Bitmap resultImg = cropAndScale(frameBitmap, offset, SCALED_FRAME_SIZE);
        // The first kept frame empties the directory, so files from an earlier recording do not
        // mix with this one.
        if (!frameDirCreated) {
            CameraFileUtils.clearDirectory(new File(frameDirectory));
            frameDirCreated = true;
        }
        String jpegPath = frameDirectory + File.separator + frameIndex + ".png";
        saveBitmapAsJpeg(resultImg, jpegPath);
        LogUtil.debug(TAG, "pushFrameData: pre-process time --> " + (System.currentTimeMillis() - then));
        quickQueue.add(new FrameHolder(
                Bitmap.createScaledBitmap(resultImg, GIF_FRAME_SIZE, GIF_FRAME_SIZE, true)));
        // After the fourth frame the listener fires once; a listener must be set before
        // enableNotify.
        if (notifyEnabled && frameIndex > 3 && !notified) {
            notified = true;
            // The listener runs on the UI thread, not on the thread pushing frames.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GifRecorder.this.frameListener.onEnoughFrames();
                }
            });
        }
    }

    /**
     * Encodes on the calling thread into every encoder that exists.
     */
    public void addFrame(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (quickEncoder != null) {
            quickEncoder.addFrame(bitmap);
        }
        if (normalEncoder != null) {
            normalEncoder.addFrame(bitmap);
        }
    }

    /**
     * Finishes each existing encoder and writes it to outputPath. Returns true even if writing
     * failed.
     */
    public boolean finishEncoding() {
        if (quickEncoder != null) {
            quickEncoder.finish();
            writeGifFile(quickGifStream, outputPath);
        }
        if (normalEncoder != null) {
            normalEncoder.finish();
            writeGifFile(normalGifStream, outputPath);
        }
        return true;
    }

    /**
     * Repeat 0 makes the GIF loop forever. Repeat and frame rate are set before any frame is
     * added; 6 fps is about 167 ms per frame.
     */
    private void initNormalEncoder() {
        normalGifStream = new ByteArrayOutputStream();
        normalEncoder = new com.bumptech.glide.gifencoder.AnimatedGifEncoder();
        normalEncoder.setSize(GIF_FRAME_SIZE, GIF_FRAME_SIZE);
        normalEncoder.start(normalGifStream);

        normalEncoder.setRepeat(0);
        normalEncoder.setFrameRate(6.f);
    }

    private void initQuickEncoder() {
        quickGifStream = new ByteArrayOutputStream();
        quickEncoder = new com.bumptech.glide.gifencoder.AnimatedGifEncoder();
        quickEncoder.setSize(GIF_FRAME_SIZE, GIF_FRAME_SIZE);
        quickEncoder.start(quickGifStream);

        quickEncoder.setRepeat(0);
        quickEncoder.setFrameRate(10.f);
    }

    /**
     * Copies the whole in-memory GIF to the path, replacing any existing file. An IOException is
     * printed and the GIF is not written.
     */
    private void writeGifFile(ByteArrayOutputStream outputStream, String outputPath) {
        try {
            FileOutputStream fos = new FileOutputStream(outputPath);
            outputStream.writeTo(fos);
            outputStream.flush();
            fos.flush();
            outputStream.close();
            fos.close();
            LogUtil.debug(TAG, "gif file created: " + outputPath + " --> " + CameraFileUtils.getFileSize(outputPath));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public void enableNotify() {
        this.notifyEnabled = true;
    }

    /**
     * The marker reaches the normal thread through the quick thread, so both loops stop only after
     * encoding every earlier frame. Returns true only if both saw the marker and each encoded more
     * than 3 frames. Call once, after the last pushFrameData; it blocks until both files are
     * written.
     */
    public boolean joinAndCheck() {
        quickQueue.add(new FrameHolder(null));// add a end flag frame to let the quick encode thread exit
        try {
            quickThread.join();
            normalThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogUtil.debug(TAG, "normal mode frame count is: " + normalFrameCount);
        LogUtil.debug(TAG, "quick mode frame count is: " + quickFrameCount);
        return quickDone && normalDone && quickFrameCount > 3 && normalFrameCount > 3;
    }

    private Runnable quickEncodeTask = new Runnable() {
        @Override
        public void run() {
            while (!quickDone) {
                try {
                    LogUtil.verbose(TAG, "quick blockingQueue waiting for data");
                    FrameHolder frameHolder = quickQueue.take();
                    // Forwarded before the marker check, so the normal thread receives the same
                    // frames in the same order, then the marker.
                    normalQueue.add(frameHolder);
                    // A holder with a null bitmap is the end marker queued by joinAndCheck.
                    if (frameHolder == null || frameHolder.bitmap  == null) {
                        quickDone = true;
                        break;
                    }
                    quickEncoder.addFrame(frameHolder.bitmap);
                    quickFrameCount++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            quickEncoder.finish();
            writeGifFile(quickGifStream, quickOutputPath);
        }
    };

    private Runnable normalEncodeTask = new Runnable() {
        @Override
        public void run() {
            while (!normalDone) {
                try {
                    LogUtil.verbose(TAG, "normal blockingQueue waiting for data");
                    FrameHolder frameHolder = normalQueue.take();
                    if (frameHolder == null || frameHolder.bitmap == null) {
                        normalDone = true;
                        break;
                    }
                    normalEncoder.addFrame(frameHolder.bitmap);
                    normalFrameCount++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            normalEncoder.finish();
            writeGifFile(normalGifStream, normalOutputPath);
        }
    };


    public interface FrameListener {
        void onEnoughFrames();
    }

    /**
     * Takes a square whose side is the source width, starting at row startY, and scales it to
     * targetDim. A 720-wide source gives scale 0.5 and a 360x360 result.
     */
    private Bitmap cropAndScale(Bitmap source, int startY, int targetDim) {
        int width = source.getWidth();
        float scale = (float) targetDim / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, startY, width, width, matrix, true);
    }

    /**
     * Writes at JPEG quality 80 and overwrites any file already at the path. Returns false on
     * IOException.
     */
    private boolean saveBitmapAsJpeg(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.exists()) file.delete();
        try {
            file.createNewFile();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] byteArray = stream.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(byteArray);
            fos.flush();
            fos.close();
            LogUtil.verbose(TAG, "bitmapToJpeg: " + path);
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A wrapper lets a null bitmap act as the end marker, because LinkedBlockingQueue rejects null
     * elements.
     */
    private class FrameHolder {
        Bitmap bitmap;
        FrameHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
