/*
 * Shadows android.hardware.Camera. The static calls open, getNumberOfCameras and getCameraInfo
 * each register the two cameras first, so the app sees the same device whichever of them it calls
 * first, and open also widens the parameters the app reads. Preview frames depend on call order:
 * setPreviewTexture must come before startPreview. startPreview then runs a daemon thread that
 * posts frame-available events to that texture until stopPreview, release or a later startPreview
 * replaces frameThread.
 */
package com.ss.android.eyeu.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * Device stand-in for the camera, on top of Robolectric's: a phone with a rear camera (id 0,
 * mounted at 90°) and a front one (id 1, at 270°) with a small 16:9 preview size, torch, focus
 * areas, and a preview that signals a new frame to its SurfaceTexture about 30 times a second.
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

    /**
     * This texture is only stored here. startPreview reads it, so a texture set after the preview
     * has started receives frames only from the next startPreview.
     */
    private SurfaceTexture previewTexture;
    /**
     * Works as a run token: a frame thread keeps posting only while it is the thread stored here.
     * The field is volatile so that a null or a newer thread written on the caller's thread
     * becomes visible to the running loop.
     */
    private volatile Thread frameThread;

    @Implementation
    protected static Camera open(int cameraId) {
        addCameras();
        Camera camera = ShadowCamera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        // Shadow.extract reaches the Robolectric shadow of the Parameters object, which holds the
        // supported sizes and modes the app queries.
        ShadowParameters shadowParameters = Shadow.extract(parameters);
        // 640×360 has a 16:9 aspect ratio.
        shadowParameters.addSupportedPreviewSize(640, 360);
        shadowParameters.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_MACRO,
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        shadowParameters.setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        shadowParameters.setMaxNumFocusAreas(1);
        shadowParameters.setMaxNumMeteringAreas(1);
        return camera;
    }

    @Implementation
    protected static int getNumberOfCameras() {
        addCameras();
        return ShadowCamera.getNumberOfCameras();
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        addCameras();
        ShadowCamera.getCameraInfo(cameraId, cameraInfo);
    }

    private static void addCameras() {
        // Registers the cameras only when none exist yet, so repeated queries do not add them
        // twice.
        if (ShadowCamera.getNumberOfCameras() == 0) {
            addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
            addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        }
    }

    private static void addCamera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // The facing constant doubles as the camera id: back is 0 and front is 1.
        ShadowCamera.addCameraInfo(facing, info);
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture surfaceTexture) {
        previewTexture = surfaceTexture;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        // The texture is captured in a local, so a later setPreviewTexture does not redirect a
        // thread that is already running.
        final SurfaceTexture texture = previewTexture;
        if (texture == null) {
            return;
        }
        Thread thread = new Thread(() -> {
            while (frameThread == Thread.currentThread()) {
                // Calls SurfaceTexture's hidden static event hook, which takes a weak reference to
                // the texture. Its frame-available listener then fires as it would for a real
                // camera frame.
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                        ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
                try {
                    // 33 ms per pass gives about 1000 / 33 ≈ 30 frames a second.
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "CameraFrames");
        // Daemon status keeps a preview that is never stopped from holding the JVM open after the
        // tests.
        thread.setDaemon(true);
        frameThread = thread;
        thread.start();
    }

    @Override
    @Implementation
    protected void stopPreview() {
        // The loop exits at its next check, so the thread may still post one more frame within 33
        // ms.
        frameThread = null;
        super.stopPreview();
    }

    @Override
    @Implementation
    protected void release() {
        frameThread = null;
        super.release();
    }
}
