/*
 * Holds at most one android.hardware.Camera behind a shared lock. openCamera releases any earlier
 * camera, opens the requested id, caches its CameraInfo and applies default focus, flash and
 * preview-size settings. After that, choosePreviewSize, setFocusArea and setTorchEnabled change
 * the parameters of the open camera, and startPreview attaches a SurfaceTexture and an optional
 * buffered frame callback. Methods that need a camera return false or null, or do nothing, while
 * none is open. releaseCamera stops the preview and frees the device, and openCamera calls it
 * first.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.util.Log;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.analytics.ExtendedEventLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraProxy {
    private static final String TAG = "CameraProxy";

    private boolean mEnabled = true;
    private Camera mCamera;
    private int mCameraId;
    /**
     * Filled by openCamera through Camera.getCameraInfo and never replaced. Before any open, its
     * fields hold zeros, and getOrientation and isFrontFacing report those.
     */
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    /**
     * The single callback buffer queued by startPreview. It is reallocated or set to null on every
     * startPreview call.
     */
    byte[] mPreviewBuffer = null;
    private Context mContext;
    public CameraProxy(Context context){
        mContext = context;
    }

    /**
     * Orders sizes by width alone, ascending. Sizes of equal width compare as equal whatever their
     * height, so the stable Collections.sort keeps them in the order the camera listed them.
     */
    public class SizeComparator implements Comparator{
        @Override
        public int compare(Object first, Object second) {
            return compareSizes((Size)first, (Size)second);
        }
        public int compareSizes(Size size1, Size size2) {
            if (size1.width == size2.width)
                return 0;
            else if (size1.width > size2.width)
                return 1;
            else
                return -1;
        }
    }

    public synchronized Camera getCamera() {
        return mCamera;
    }

    /**
     * Returns false if opening, reading parameters or applying defaults throws; the camera is then
     * released and getCamera() returns null. If applyParameters is what throws, mCameraId and
     * mCameraInfo already describe the failed id.
     */
    public synchronized boolean openCamera(int cameraId) {
        boolean success = true;
        try {
            // Camera.open throws while the device is still held, so the previous instance is freed
            // before the new one is opened.
            releaseCamera();
            mCamera = Camera.open(cameraId);
            // The result is discarded; an exception here sends the open to the failure branch.
            mCamera.getParameters();
            mCameraId = cameraId;
            Camera.getCameraInfo(cameraId, mCameraInfo);
            applyParameters();

        } catch (Exception e) {
            success = false;
            releaseCamera();
            mCamera = null;
            Log.w(TAG, "openCamera fail msg=" + e.getMessage());
        }
        return success;
    }

    /**
     * If stopPreview throws, release still runs in the finally block. mCamera is cleared only when
     * release itself succeeds.
     */
    public synchronized void releaseCamera() {
        if(mCamera != null) {
            try
            {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            }catch(Exception e){
                Log.e(TAG, "releaseCamera fail msg=" + e.getMessage());
            }
            finally
            {
                try {
                    mCamera.release();
                    mCamera = null;
                }catch(Exception e){
                    Log.e(TAG, "releaseCamera fail msg=" + e.getMessage());
                }
            }
        }
    }

    /**
     * Does nothing but log when no camera is open. With a callback, one buffer is queued and
     * setPreviewCallbackWithBuffer is used. Frames arrive only while a queued buffer is free, so
     * the callback has to return the buffer through addCallbackBuffer to keep receiving frames.
     */
    public synchronized void startPreview(SurfaceTexture surfaceTexture, PreviewCallback callback) {
        Log.d(TAG,"startPreview begin");

        if(callback != null && mCamera != null){
            // The buffer is width*height*3/2 bytes, a 12-bits-per-pixel YUV frame; 1280x720 gives
            // 1,382,400 bytes. It is sized from the current parameters, so choosePreviewSize must
            // run before this, not after.
            mPreviewBuffer = new byte[mCamera.getParameters().getPreviewSize().height*
                    mCamera.getParameters().getPreviewSize().width * 3 / 2];
        } else {
            mPreviewBuffer = null;
        }

        if(mCamera != null) {
            try {
                if(mPreviewBuffer != null) {
                    mCamera.addCallbackBuffer(mPreviewBuffer);
                }

                mCamera.setPreviewTexture(surfaceTexture);

                if (callback != null) {
                    mCamera.setPreviewCallbackWithBuffer(callback);
                }
                mCamera.startPreview();
            } catch (Exception e) {
                // Failures become an analytics event and are swallowed; the caller gets no error.
                ExtendedEventLogger.logEventWithStringParam("error", "preview", "fail");
                e.printStackTrace();
            }
        }

        Log.d(TAG,"startPreview end");
    }

    public synchronized void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Reads the live parameters, so the result reflects choosePreviewSize or the default chosen by
     * applyParameters.
     */
    public synchronized Size getPreviewSize() {
        if (mCamera != null) {
            return mCamera.getParameters().getPreviewSize();
        }
        return null;
    }

    /**
     * rect uses the Camera.Area space of -1000..1000 on both axes. It becomes both the focus and
     * metering area at the maximum weight, 1000. Returns true once a one-shot autoFocus has
     * started. Returns false with no camera, when focus areas are unsupported, or when anything
     * throws.
     */
    public synchronized boolean setFocusArea(final android.graphics.Rect rect) {
        if (mCamera == null) {
            return false;
        }

        try {
            mCamera.cancelAutoFocus();
            Camera.Parameters parms = mCamera.getParameters();
            int maxFocusAreas = parms.getMaxNumFocusAreas();
            if (maxFocusAreas <= 0) {
                Logger.i(TAG, "focus areas not supported");
                return false;
            }

            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            Camera.Area area = new Area(rect, 1000);
            focusAreas.add(area);
            parms.setFocusAreas(focusAreas);
            parms.setMeteringAreas(focusAreas);

            //add focusMode
            if (parms.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parms.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(parms);
            // Runs when the focus pass ends, whether it succeeded or not. It switches to
            // continuous-video focus when supported, not back to the continuous-picture mode set
            // by applyParameters.
            mCamera.autoFocus(new AutoFocusCallback() {



                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Logger.i(TAG, "自动对焦设置成功");
                    Parameters parameters = camera.getParameters();
                    if (parameters.getSupportedFocusModes().contains(
                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters
                                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                    camera.setParameters(parameters);
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the live flash mode, so the result reflects whether setTorchEnabled actually took
     * effect.
     */
    public synchronized boolean isTorchEnabled() {
        return mCamera != null
                && Camera.Parameters.FLASH_MODE_TORCH.equals(mCamera.getParameters().getFlashMode());
    }

    /**
     * Sensor rotation from the info cached by openCamera; 0 before any camera was opened.
     */
    public int getOrientation(){
        if (mCameraInfo == null) return 0;
        Logger.i(TAG, "getOrientation mCameraInfo.orientation =" + mCameraInfo.orientation);
        return mCameraInfo.orientation;
    }

    public boolean isFrontFacing() {
        return mCameraInfo != null ? (mCameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) : false;
    }

    /**
     * Compares the camera id itself with the CAMERA_FACING_FRONT constant, not the cached facing
     * field, so the answer depends on id numbering. setTorchEnabled relies on this check.
     */
    public boolean isFrontCamera() {
        return mCameraId == CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Called only from openCamera. It prefers continuous-picture focus and turns the flash off
     * when the device lists flash modes at all. The flash list is null when flash is unsupported,
     * which the null check covers.
     */
    private void applyParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> supportFocusModes = parameters.getSupportedFocusModes();
        if(supportFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        // Cannot be null here, because openCamera has just assigned mCamera.
        Point targetPreviewSize = findPreferredPreviewSize();
        parameters.setPreviewSize(targetPreviewSize.x, targetPreviewSize.y);
        mCamera.setParameters(parameters);
    }

    /**
     * Returns 1280x720 when that exact size is supported, otherwise 640x480 unconditionally.
     * Returns null only when no camera is open.
     */
    private Point findPreferredPreviewSize() {
        Point targetPreviewSize = new Point(1280, 720);
        if(mCamera == null) return null;
        Parameters parameters = mCamera.getParameters();

        List<Size> preferredPreviewSizes = parameters.getSupportedPreviewSizes();
        for(Size size: preferredPreviewSizes) {
            if(size.width == targetPreviewSize.x && size.height == targetPreviewSize.y) {
                return targetPreviewSize;
            }
        }
        return new Point(640, 480);
    }

    /**
     * Applies the supported size closest to width x height. If setParameters rejects it, falls
     * back to the narrowest size, which is index 0 after sorting. Returns true when either attempt
     * was applied.
     */
    public synchronized boolean choosePreviewSize(int width, int height) {
        Logger.i(TAG, "choosePreviewSize begin.");
        boolean success = false;
        if(mCamera == null){
            Logger.w(TAG, "choosePreviewSize, mCamera == null will return.");
            return success;
        }

        Parameters parms = mCamera.getParameters();
        if(parms == null) {
            Logger.w(TAG, "choosePreviewSize, parms == null will return.");
            return success;
        }

        List<Size> preferredPreviewSizes = parms.getSupportedPreviewSizes();

        if(preferredPreviewSizes != null) {
            // The ascending width sort makes index 0 the narrowest fallback and decides which size
            // wins ties in getOptimalPreviewSize.
            Collections.sort(preferredPreviewSizes, new SizeComparator());
            Size target = getOptimalPreviewSize(preferredPreviewSizes, width, height);
            if(target != null){
                try {
                    Logger.d(TAG, "choosePreviewSize, optimalSize.width = " + target.width
                            + ", optimalSize.height = " + target.height);
                    parms.setPreviewSize(target.width, target.height);
                    mCamera.setParameters(parms);
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(TAG, "choosePreviewSize, exception optimalSize.width = " + target.width
                            + ", optimalSize.height = " + target.height);

                    try {
                        if (preferredPreviewSizes != null && preferredPreviewSizes.size() > 0) {
                            target = preferredPreviewSizes.get(0);
                            parms.setPreviewSize(target.width, target.height);
                            mCamera.setParameters(parms);
                            success = true;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Logger.d(TAG, "choosePreviewSize, exception1 optimalSize.width = " + target.width
                                + ", optimalSize.height = " + target.height);
                    }
                }
            }
        } else {
            Logger.w(TAG, "choosePreviewSize, getSupportedPreviewSizes == null will return.");
        }

        Logger.i(TAG, "choosePreviewSize end.");
        return success;
    }

    /**
     * First pass: among sizes whose aspect ratio is within 0.1 of width/height, picks the height
     * closest to the requested height. Example: for 1920x1080 (ratio 1.778), 640x480 (1.333) is
     * skipped, 1280x720 differs by 360 and 1920x1080 by 0, so 1920x1080 wins. Returns null for a
     * null or empty list or for non-positive dimensions.
     */
    private Size getOptimalPreviewSize(List<Size> sizes, int width, int height) {
        Logger.d(TAG, "getOptimalPreviewSize, width = " + width + ",height = " + height);
        if (sizes == null || width <= 0 || height <= 0) {
            Logger.w(TAG, "getOptimalPreviewSize, input data illegal will return.");
            return null;
        }

        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                Logger.d(TAG, "getOptimalPreviewSize, size.width = " + size.width + ", size.height = " + size.height + ", continue....");
                continue;
            }

            // Strict less-than keeps the first of equally close sizes, which is the narrowest
            // after the width sort.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                Logger.d(TAG, "getOptimalPreviewSize, minDiff = " + minDiff + ", size.width = " + size.width + ", size.height = " + size.height);
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // No size matched the ratio, so aspect ratio is ignored and height distance alone decides.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Does nothing with no camera or when isFrontCamera() is true. Otherwise sets FLASH_MODE_TORCH
     * or FLASH_MODE_OFF. If setParameters rejects the mode, the exception is printed and
     * swallowed, so isTorchEnabled tells the real state.
     */
    public synchronized void setTorchEnabled(boolean enabled) {
        Logger.d(TAG, "makeCameraFlash " + enabled);
        if (null == mCamera) {
            return;
        }

        try {
            Parameters parms = mCamera.getParameters();
            if (parms != null) {
                if(isFrontCamera()) {
                    return;
                }
                String flashMode;
                if (enabled) {
                    flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                } else {
                    flashMode = Camera.Parameters.FLASH_MODE_OFF;
                }

                parms.setFlashMode(flashMode);
                mCamera.setParameters(parms);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
