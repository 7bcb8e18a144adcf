/*
 * The constructor sets up the encoder and the muxer. encodeRgbaFrame converts and queues one
 * frame, then takes whatever output is ready. stopRecording queues end of stream, drains until it
 * comes out and releases both. The muxer starts only once the encoder reports its output format,
 * and samples before that are dropped. Any failure calls release, which clears the encoder, so
 * every later call does nothing.
 */
package com.ss.android.eyeu.camera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.bytedance.article.common.utility.Logger;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Records RGBA frames (top row first) to an H.264 MP4: each frame is turned into YUV 4:2:0, fed to
 * the encoder with its capture time, and the encoded samples are written through a muxer.
 */
public class AVRecorder {
    private static final String TAG = "AVRecorder";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * A nominal rate for the format. Timestamps come from the clock when each frame is queued, so
     * the real rate follows the caller.
     */
    private static final int FRAME_RATE = 30;
    /**
     * 10 ms for each dequeue wait.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * Row length of the incoming frames in pixels. It can be one more than width, and fillYuv
     * steps rows by it.
     */
    private final int sourceWidth;
    private final int width;
    private final int height;
    private final File output;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec encoder;
    private MediaMuxer muxer;
    /**
     * Stays -1 until the encoder reports its format and the track is added.
     */
    private int trackIndex = -1;
    private boolean muxerStarted;
    private int inputFrameCount;
    private int writtenSampleCount;
    /**
     * Stays -1 until the first timestamp is taken, which becomes time zero.
     */
    private long startTimeNs = -1;
    /**
     * The NV12 buffer, allocated on the first frame and reused after that.
     */
    private byte[] yuv;

    public AVRecorder(int width, int height, File output) {
        // the encoder needs even sizes; the odd last row or column is dropped
        this.sourceWidth = width;
        // For example, a 721 x 1281 source gives width 720 and height 1280.
        this.width = width & ~1;
        this.height = height & ~1;
        this.output = output;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, this.width, this.height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // Four bits per pixel each second: 1280 x 720 gives 3,686,400 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, this.width * this.height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // Asks for a key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            // Removes any file already at the path before the muxer opens it.
            output.delete();
            muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            Logger.e(TAG, "cannot start recording: " + e);
            // release leaves encoder null, so encodeRgbaFrame returns at once and stopRecording
            // returns false.
            release();
        }
    }

    /**
     * Encodes one frame of width x height RGBA pixels; frames after a failure are ignored.
     */
    public synchronized void encodeRgbaFrame(byte[] rgba) {
        // Both public entry points hold the recorder's lock, so a stop never runs in the middle of
        // a frame. Frames shorter than width x height x 4 bytes are skipped.
        if (encoder == null || rgba.length < width * height * 4) {
            return;
        }
        try {
            // If no input buffer frees up within 10 ms, the frame is dropped but ready output is
            // still drained.
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                fillYuv(rgba);
                ByteBuffer input = encoder.getInputBuffer(index);
                input.clear();
                int size = Math.min(yuv.length, input.remaining());
                input.put(yuv, 0, size);
                encoder.queueInputBuffer(index, 0, size, presentationTimeUs(), 0);
                inputFrameCount++;
            }
            // Taking ready output after each frame hands output buffers back to the encoder so it
            // can keep going.
            drain(false);
        } catch (Exception e) {
            Logger.e(TAG, "encode failed: " + e);
            release();
        }
    }

    /**
     * Ends the stream and closes the file; true when a video with at least one frame was written.
     */
    public synchronized boolean stopRecording() {
        if (encoder == null) {
            return false;
        }
        try {
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                // An empty buffer with the end-of-stream flag tells the encoder that no frames
                // follow; drain(true) then waits for that flag on the output side.
                encoder.queueInputBuffer(index, 0, 0, presentationTimeUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain(true);
        } catch (Exception e) {
            Logger.e(TAG, "finish failed: " + e);
        }
        // This is taken before release, but the file length is read after it, because the muxer
        // finishes the file when it stops.
        boolean written = muxerStarted && writtenSampleCount > 0;
        release();
        return written && output.length() > 0;
    }

    public int getInputFrameCount() {
        return inputFrameCount;
    }

    private long presentationTimeUs() {
        long now = System.nanoTime();
        // Example: a start at 5,000,000,000 ns and a call at 5,033,000,000 ns give 33,000 µs.
        if (startTimeNs < 0) {
            startTimeNs = now;
        }
        return (now - startTimeNs) / 1000;
    }

    private void drain(boolean endOfStream) {
        // without end of stream only what is ready is taken; at the end it waits (a while) for the last sample
        for (int tries = 0; tries < 100; ) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
                tries++;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The output format is known only at this point, so this is where the track is
                // added and the muxer started.
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                // Codec config data is not written as a sample, because the track format from
                // getOutputFormat carries it.
                boolean config = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Samples that arrive before the muxer has started are given back without being
                // written.
                if (!config && bufferInfo.size > 0 && muxerStarted) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                    writtenSampleCount++;
                }
                // Every output buffer is given back, whether it was written or not.
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** RGBA to NV12 (Y plane, then interleaved U and V at half size), BT.601 video range. */
    private void fillYuv(byte[] rgba) {
        // For 1280 x 720 this is 921,600 luma bytes plus 460,800 chroma bytes, 1,382,400 in all.
        int frameSize = width * height;
        if (yuv == null) {
            yuv = new byte[frameSize * 3 / 2];
        }
        int stride = sourceWidth;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * stride + x) * 4;
                int r = rgba[p] & 0xff;
                int g = rgba[p + 1] & 0xff;
                int b = rgba[p + 2] & 0xff;
                // White (255, 255, 255) gives 235 and black gives 16.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2 x 2 block and is not averaged.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // Each chroma row holds width bytes, U and V alternating, for two luma rows.
                    // For example, pixel (4, 2) in a 1280-wide frame puts U at frameSize + 1284
                    // and V right after it.
                    int uv = frameSize + (y / 2) * width + x;
                    // Any grey, where r, g and b are equal, gives 128 for both U and V.
                    yuv[uv] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv + 1] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    /**
     * Each part is released in its own try, so a failing encoder stop still lets the muxer close.
     * muxer.stop is skipped if the muxer never started.
     */
    private void release() {
        try {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
        } catch (Exception e) {
            Logger.e(TAG, "encoder release failed: " + e);
        }
        try {
            if (muxer != null) {
                if (muxerStarted) {
                    muxer.stop();
                }
                muxer.release();
            }
        } catch (Exception e) {
            Logger.e(TAG, "muxer release failed: " + e);
        }
        // With both cleared, every later encode or stop call returns at once.
        encoder = null;
        muxer = null;
    }
}
