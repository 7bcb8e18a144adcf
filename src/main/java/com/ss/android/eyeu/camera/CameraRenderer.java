/*
 * Runs a camera preview through OpenGL ES 2.0 on a GLSurfaceView. Camera frames arrive in an
 * external OES texture through a SurfaceTexture. Each frame is drawn by CameraDrawer into a
 * texture, passed to the RenderManager effect engine for beauty, sticker, reshape and filter, then
 * drawn to the screen through a centred viewport that may be larger than the surface. About once a
 * second the frame is also handed to a background handler thread for face attribute detection and
 * scene classification. resume opens the camera and starts the engine, the surface callbacks build
 * textures and viewport, pause tears GL state down on the GL thread, and camera or mode switches
 * raise switchingCamera so drawing stops until the GL thread rebuilds either only the textures or
 * the whole pipeline.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.bytedance.article.common.utility.DisplayUtils;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.cv.cvlibrary.SceneClassfication;
import com.bytedance.effectsdk.render.IRenderInterface;
import com.bytedance.effectsdk.render.RenderManager;
import com.ss.android.eyeu.camera.effect.BeautyParam;
import com.ss.android.eyeu.camera.effect.EffectBundle;
import com.ss.android.eyeu.camera.effect.FilterParam;
import com.ss.android.eyeu.camera.effect.ReshapeMode;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.camera.glutils.GlUtil;
import com.ss.android.eyeu.camera.glutils.TextureUtils;
import com.ss.android.eyeu.camera.glutils.VertexData;
import com.ss.android.eyeu.camera.utils.Accelerometer;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.camera.utils.FrameSpeedCalculator;
import com.ss.android.eyeu.camera.utils.RealTimeFrameSpeedCalculator;
import com.ss.android.eyeu.camera.utils.RectAlignUtils;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.media.ScreenInfo;
import com.ss.android.eyeu.analytics.EventLogger;
import com.ss.android.eyeu.analytics.ExtendedEventLogger;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.facealign.FaceSDK;
import org.json.JSONObject;

public class CameraRenderer implements GLSurfaceView.Renderer {

    private static String TAG = "CameraDisplay";
    /**
     * Index i of this array names the label whose flag the scene classifier writes into labels[i];
     * analyzeFrame sizes its label array from this length and reads it back index by index, so
     * order and length must agree with the classifier's output.
     */
    public static final String[] SCENE_LABELS = {"street", "food", "indoor",
            "nightscape", "flower", "building", "hill", "lake", "sky", "sunset", "tree", "beach"};

    // camera
    public CameraProxy cameraManager;
    private GLSurfaceView glSurfaceView;
    /**
     * A value of -1 means no OES texture exists; setupTexturePreview creates one only while it is
     * -1, and deletePreviewTextureId sets it back to -1 so the next setup makes a fresh one.
     */
    protected int textureId = -1;
    private SurfaceTexture surfaceTexture;
    /**
     * Starts at the front camera; resume forces the back camera when the device reports a single
     * camera, and canLightSwitch toggles between the two.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Volatile because switchCamera and setPhotoMode set it on the caller's thread while
     * onDrawFrame and the frame-available listener read it on other threads, and the GL-thread
     * rebuild tasks clear it.
     */
    private volatile boolean switchingCamera = false;
    // buffers
    private ByteBuffer previewBuffer;
    /**
     * Holds the RGBA readback of the visible crop, 4 bytes per pixel, sized from shootVideoWidth
     * and shootVideoHeight when first needed in onDrawFrame.
     */
    private ByteBuffer shootBuffer;
    /**
     * One texture each, created lazily in onDrawFrame at preview size; previewTextures[0] is the
     * effect engine's output target.
     */
    private int[] previewTextures;
    private int[] shootTextures;

    // Actual video streaming frame size
    private int previewImageWidth;
    /**
     * Portrait dimensions of the camera frame: setupTexturePreview stores the camera's width as
     * the height and its height as the width.
     */
    private int previewImageHeight;
    // Actual view size
    private int imageRenderWidth;
    /**
     * Size of the preview scaled to fill the surface while keeping its aspect ratio, so one side
     * can exceed the surface.
     */
    private int imageRenderHeight;
    /**
     * Zero or negative offsets that centre the oversized render rectangle on the surface, cropping
     * equal amounts from both sides.
     */
    private int viewportX;
    private int viewportY;
    /**
     * Part of the preview frame, in preview pixels, that is actually visible on screen; used as
     * the readback size for capture and frame data.
     */
    private int shootVideoWidth;
    private int shootVideoHeight;
    private int surfaceWidth;
    private int surfaceHeight;

    // renderer listeners
    private RendererListener rendererListener;
    private EffectBundle effect;
    private FrameDataListener frameDataListener;
    private FrameCaptureListener frameCaptureListener;

    /**
     * One-shot flag: set by requestFrameCapture and cleared on the GL thread after the next drawn
     * frame has been read back.
     */
    private boolean captureNextFrame = false;
    /**
     * True between pause and resume; makes onSurfaceCreated and onSurfaceChanged return early.
     */
    private boolean paused = false;
    /**
     * Set at the end of onSurfaceCreated and cleared by the pause cleanup; the effect notify
     * methods and the queued effect tasks do nothing while it is false.
     */
    private boolean glInitialized = false;
    private FloatBuffer vertexBuffer;
    private CameraDrawer drawer;
    private IRenderInterface renderManager;
    private Context context;

    private FaceInfo faceInfo = new FaceInfo();
    /**
     * Result of the previous analysis; analyzeFrame compares against it so the listener hears only
     * a scene seen twice in a row.
     */
    private Scene scene = Scene.NONE;
    /**
     * Face count from the previous face data callback, which lets a single empty update through
     * when faces disappear.
     */
    private int faceCount;
    /**
     * Wall-clock time of the last analysis, read and written only by shouldRunFaceRecognition.
     */
    private long lastFaceCheckTime;
    private HandlerThread faceThread;
    private Handler faceHandler;
    private FaceSDK faceSDK;
    private SceneClassfication sceneClassifier;
    private Handler mainHandler;
    /**
     * Cleared by rebuildPreview so onFirstFrame fires again after a full rebuild.
     */
    private boolean firstFrameRendered;

    private SensorManager sensorManager;
    private Sensor sensor;
    private DeviceRotationListener rotationListener;

    /**
     * Called with the engine's init result: on ret 0 with a non-empty action code, the code is
     * stored in AppSettings when it differs from the stored one, and initFaceProcessor passes the
     * stored code to the next init; any other result is only logged. release sets this field to
     * null, which makes later initFaceProcessor calls skip init.
     */
    private RenderManager.SensetimeCreateListener sensetimeListener = (ret, actionCode) -> {
        AppSettings appSettings = AppSettings.getInstance();
        String oldCode = appSettings.getSenseTimeActionCode();
        if (ret == 0 && !TextUtils.isEmpty(actionCode)
                && appSettings != null) {
            if (TextUtils.isEmpty(oldCode) || !actionCode.equals(oldCode))
                appSettings.setSenseTimeActionCode(actionCode);
        } else {
            Logger.e(TAG, "initFxProcessor Authentication Failure "
                    + "ret = " + ret + ", actionCode = "
                    + actionCode);
        }
    };
    /**
     * When true, every notify method pushes empty values to the engine instead of the current
     * bundle; setCameraEffect then only stores the bundle.
     */
    private boolean effectDisabled = false;
    boolean photoMode = true;
    boolean beautyEnabled = true;
    /**
     * Static, so one calculator is shared by all renderer instances; each non-empty effect push
     * and each camera rebuild terminates it through stopFrameSpeedCalc.
     */
    private static FrameSpeedCalculator frameSpeedCalculator =
            new FrameSpeedCalculator();
    private RealTimeFrameSpeedCalculator realTimeFrameSpeedCalculator;
    /**
     * Compared with SystemClock.elapsedRealtime in reportWarmStartFrame, so the duration is only
     * meaningful when the caller passes a value from that clock.
     */
    private long startTimeMs;

    /**
     * Binds this renderer to the view, builds the helpers and starts the face analysis thread;
     * nothing GL-related happens here because the GL context exists only once the view's surface
     * is created.
     */
    public CameraRenderer(Context context, RendererListener rendererListener,
                          GLSurfaceView glSurfaceView) {
        ScreenInfo.init(context);
        cameraManager = new CameraProxy(context);

        this.glSurfaceView = glSurfaceView;
        this.rendererListener = rendererListener;
        this.context = context;
        // GLSurfaceView requires the client version to be set before setRenderer, so these two
        // calls keep this order.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(this);
        // With RENDERMODE_WHEN_DIRTY a frame is drawn only on requestRender, which
        // frameAvailableListener calls for each new camera frame and the switch and resume paths
        // call directly.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Four bytes per float; GL reads vertex data from direct buffers in native byte order.
        vertexBuffer = ByteBuffer
                .allocateDirect(VertexData.FULL_RECT_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VertexData.FULL_RECT_COORDS).position(0);
        drawer = new CameraDrawer();
        renderManager = new RenderManager();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Rotation vector readings are forwarded to the engine by rotationListener, which resume
        // registers and pause unregisters.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        rotationListener = new DeviceRotationListener();

        mainHandler = new Handler(Looper.getMainLooper());

        // This thread lives until release quits and joins it; onDrawFrame posts message 1 to its
        // handler for each analysis.
        faceThread = new HandlerThread("FaceAttrThread");
        faceThread.start();
        faceHandler = new FaceAttrHandler(faceThread.getLooper());
        faceSDK = FaceSDK.getInstance();
        sceneClassifier = SceneClassfication.instance();
    }

    /**
     * facePoints packs four ints per face as left, top, right, bottom; for count 2, face 0 uses
     * indices 0 to 3 and face 1 uses 4 to 7. Updates reach the listener while faces are present,
     * plus one empty array when the count drops from non-zero to zero; later zero counts are
     * dropped because faceCount is then 0.
     */
    private RenderManager.OnRefreshFaceDataListener faceDataListener =
            new RenderManager.OnRefreshFaceDataListener() {

                @Override
                public void onRefreshFaceData(int count, int[] facePoints) {
                    if (count > 0 || faceCount != 0) {
                        if (rendererListener != null) {
                            Rect[] rects = new Rect[count];
                            for (int i = 0; i < count; ++i) {
                                rects[i] = new Rect(
                                        facePoints[i * 4],
                                        facePoints[i * 4 + 1],
                                        facePoints[i * 4 + 2],
                                        facePoints[i * 4 + 3]);
                            }
                            rendererListener.onFaceRectsChanged(rects);
                        }
                    }
                    faceCount = count;
                }
            };

    /**
     * Registers through a static RenderManager method, so the setting is not tied to this
     * renderer's renderManager instance.
     */
    public void setFaceDataEnabled(boolean enable) {
        if (enable) {
            RenderManager.setOnRefreshFaceDataListener(faceDataListener);
        } else {
            RenderManager.setOnRefreshFaceDataListener(null);
        }
    }

    /**
     * The bundle is stored at once on the caller's thread so a later enableEffect or rebuild can
     * apply it; the push and the callback run on the GL thread, and the callback is skipped when
     * effects are disabled or GL is not initialised.
     */
    public void setCameraEffect(final EffectBundle bundle, final EffectCallback callback) {
        effect = bundle;
        if (!effectDisabled) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (!glInitialized) {
                        Logger.w(TAG, "setCameraEffect ERROR! GLNative Not initialized!");
                    } else {
                        notifyEffectChange();
                        if (callback != null) {
                            callback.onEffectApplied();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Logger.i(TAG, "onSurfaceCreated>>");

        synchronized (this) {
            if (paused) {
                return;
            }

            GLES20.glEnable(GL10.GL_DITHER);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glEnable(GL10.GL_DEPTH_TEST);

            synchronized (this) {
                if (cameraManager.getCamera() != null) {
                    setupTexturePreview();
                } else {
                    Logger.e(TAG, "onSurfaceCreated getCamera is null !!!");
                }
            }

            // Set even when no camera was open, so effect pushes proceed although no preview
            // texture exists yet.
            glInitialized = true;
        }

        Logger.d(TAG, "onSurfaceCreated<<");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.i(TAG, "onSurfaceChanged>>");
        Logger.i(TAG, "onSurfaceChanged " + width + "x" + height +
                " thread name = " + Thread.currentThread().getName());

        if (paused) {
            return;
        }

        surfaceHeight = height;
        surfaceWidth = width;

        synchronized (this) {
            if (cameraManager.getCamera() != null && previewImageWidth != 0
                    && previewImageHeight != 0) {
                adjustViewport();
                drawer.initFrameBuffer(previewImageWidth, previewImageHeight);
            } else {
                Logger.e(TAG, "onSurfaceChanged getCamera is null !!!");
            }
        }

        reportCameraResolution();
        Logger.i(TAG, "onSurfaceChanged<<");
    }

    /**
     * Applies the aspect-fill geometry from calculateImageRenderSize to the GL viewport and the
     * drawer; with any zero dimension it returns and leaves the previous viewport in place.
     */
    private void adjustViewport() {
        Logger.i(TAG, "adjustViewPort begin");
        if (surfaceWidth == 0 || surfaceHeight == 0 || previewImageWidth == 0
                || previewImageHeight == 0) {
            Logger.i(TAG, "adjustViewPort data illegal! mSurfaceWidth * mSurfaceHeight = "
                    + surfaceWidth
                    + "X" + surfaceHeight
                    + ", mPreviewImageWidth * mPreviewImageHeight = " + previewImageWidth
                    + "X" + previewImageHeight);
            return;
        } else {
            calculateImageRenderSize();
            Logger.i(TAG, "adjustViewPort mViewportx * mViewporty = "
                    + viewportX + "x" + viewportY);
            Logger.i(TAG, "adjustViewPort mImageRenderWidth * mImageRenderHeight = "
                    + imageRenderWidth + "x" + imageRenderHeight);
            GLES20.glViewport(viewportX, viewportY, imageRenderWidth, imageRenderHeight);
            // Both the display size and the second size pair receive the render size, the full
            // scaled rectangle rather than the visible crop.
            drawer.setDisplaySize(imageRenderWidth, imageRenderHeight, imageRenderWidth, imageRenderHeight);
            Logger.i(TAG, "adjustViewPort end");
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // No drawing while a switch is pending or the camera is closed; the GL-thread rebuild
        // clears switchingCamera and requests a new frame.
        if (switchingCamera
                || cameraManager.getCamera() == null) {
            return;
        }

        // Buffers are allocated from the current sizes and nulled by resetPreviewState, so after a
        // rebuild they are reallocated at the new size; for a 1080x1920 preview this is 1080 *
        // 1920 * 4 = 8,294,400 bytes.
        if (previewBuffer == null) {
            previewBuffer = ByteBuffer.allocate(previewImageWidth * previewImageHeight * 4);
        }

        if (shootBuffer == null) {
            shootBuffer = ByteBuffer.allocate(shootVideoWidth * shootVideoHeight * 4);
        }

        // deleteShootTextures nulls these arrays, so the next drawn frame recreates both textures
        // at the current preview size.
        if (previewTextures == null) {
            previewTextures = new int[1];
            GlUtil.createTexture(previewImageWidth, previewImageHeight,
                    previewTextures, GLES20.GL_TEXTURE_2D);
        }

        if (shootTextures == null) {
            shootTextures = new int[1];
            GlUtil.createTexture(previewImageWidth, previewImageHeight,
                    shootTextures, GLES20.GL_TEXTURE_2D);
        }

        // The lazy allocations above happen even on this early return, so they are in place once
        // the SurfaceTexture exists.
        if (surfaceTexture == null) {
            return;
        }

        // Latches the newest camera frame into the OES texture; this needs the GL context and
        // therefore only runs on the GL thread.
        surfaceTexture.updateTexImage();

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GlUtil.checkGlError("mPreRGBABuffer before");
        int texture;
        // On analysis frames the drawer gets previewBuffer under that buffer's lock, the same lock
        // the face handler takes before reading it, so analysis never sees a half-written frame;
        // message 1 is posted only after the draw returns.
        if (shouldRunFaceRecognition()) {
            synchronized (previewBuffer) {
                texture = drawer.drawToTexture(textureId, previewBuffer);
            }
            faceHandler.sendEmptyMessage(1);
        } else {
            texture = drawer.drawToTexture(textureId, null);
        }
        GlUtil.checkGlError("mPreRGBABuffer end");
        GlUtil.checkGlError("process before");
        // The engine renders into previewTextures[0]; when it reports false the unprocessed drawer
        // texture is shown instead.
        boolean processResult = renderManager.process(texture, previewTextures[0],
                previewImageWidth, previewImageHeight, currentRotation());
        GlUtil.checkGlError("process end");
        if (processResult) {
            texture = previewTextures[0];
        }

        // The viewport is set again before the screen draw, using the centred and possibly
        // negative offsets from calculateImageRenderSize.
        GLES20.glViewport(viewportX, viewportY, imageRenderWidth, imageRenderHeight);
        drawer.drawToScreen(texture);

        // Readback runs only when a capture is pending or a frame data listener is set; rewind
        // makes the pixels land from byte 0 each time.
        if (captureNextFrame || frameDataListener != null) {
            shootBuffer.rewind();
            drawer.readPixels(shootVideoWidth, shootVideoHeight, texture, shootBuffer);
        }

        if (captureNextFrame) {
            captureNextFrame = false;
            if (frameCaptureListener != null) {
                // duplicate gives the capture listener its own position and limit over the same
                // bytes, while the frame data listener below gets shootBuffer itself, which the
                // next readback overwrites.
                frameCaptureListener.onFrameCaptured(shootBuffer.duplicate(), shootVideoWidth,
                        shootVideoHeight);
            }
        }
        if (frameDataListener != null) {
            frameDataListener.onFrameData(shootBuffer);
        }

        recordFrameSpeed();

        EyeUApplication.getInstance().reportColdStartFrame();
        reportWarmStartFrame();

        // Calls rendererListener on the GL thread once per setup; rebuildPreview clears the flag
        // so a rebuilt preview reports again.
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            rendererListener.onFirstFrame();
        }
    }

    /**
     * Set after the first attempt so the warm start event is considered at most once per renderer.
     */
    private boolean firstFrameReported = false;

    /**
     * Reports the time from startTimeMs to the first drawn frame when the lab flag is on; a
     * duration outside the open range 0 to 20000 ms is dropped but still marks the event done.
     * Example: with startTimeMs left at 0 the duration equals device uptime, usually above 20000,
     * so nothing is logged.
     */
    private void reportWarmStartFrame() {
        if (!firstFrameReported && EyeUApplication.getInstance().getLabFlag()) {
            long duration = SystemClock.elapsedRealtime() - startTimeMs;
            if (duration > 0 && duration < 20000) {
                EventLogger.logEventWithIntParam("warm_start_frame_ready",
                        "duration", (int) duration);
            }
            firstFrameReported = true;
        }
    }

    /**
     * Feeds a frame tick to each calculator that is currently measuring; a terminated or idle
     * calculator gets nothing.
     */
    private void recordFrameSpeed() {
        if (frameSpeedCalculator != null) {
            if (frameSpeedCalculator.isCalculating()) {
                frameSpeedCalculator.onFrameDrawn();
            }
        }

        if (realTimeFrameSpeedCalculator != null) {
            if (realTimeFrameSpeedCalculator.isEnabled()) {
                realTimeFrameSpeedCalculator.onFrameDrawn();
            }
        }
    }

    // Face and scene analysis runs at most once per second
    private boolean shouldRunFaceRecognition() {
        // Throttle by wall clock: the first call always runs because lastFaceCheckTime starts at
        // 0; after a run at time t, calls return false until more than 1000 ms have passed, e.g. t
        // + 1001.
        boolean shouldRun = false;
        if (System.currentTimeMillis() - lastFaceCheckTime > 1000) {
            shouldRun = true;
            lastFaceCheckTime = System.currentTimeMillis();
        }
        return shouldRun;
    }

    /**
     * Called on the GL thread after every drawn frame with the shared shootBuffer, whose content
     * the next frame replaces.
     */
    public void setFrameDataListener(FrameDataListener listener) {
        frameDataListener = listener;
    }

    public void clearFrameDataListener() {
        frameDataListener = null;
    }

    /**
     * The capture happens on the next frame drawn on the GL thread; the listener stays set but is
     * only called while captureNextFrame is true.
     */
    public void requestFrameCapture(FrameCaptureListener listener) {
        frameCaptureListener = listener;
        captureNextFrame = true;
    }

    /**
     * onFirstFrame is called on the GL thread, onPreviewSizeChanged on the main thread, and
     * onSceneDetected on the face analysis thread.
     */
    public interface RendererListener {

        void onFirstFrame();

        void onPreviewSizeChanged(int width, int height);

        void onSceneDetected(Scene scene, FaceInfo faceInfo);

        void onFaceRectsChanged(Rect[] rects);
    }

    /**
     * Frames that arrive during a switch are not drawn; otherwise each new camera frame schedules
     * one onDrawFrame.
     */
    private SurfaceTexture.OnFrameAvailableListener frameAvailableListener =
            new SurfaceTexture.OnFrameAvailableListener() {

                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    if (switchingCamera) {
                        return;
                    }
                    glSurfaceView.requestRender();
                }
            };

    /**
     * Runs on the GL thread: creates the OES texture and SurfaceTexture when none exist, picks the
     * preview size for the current mode, tells the drawer the sensor orientation and facing, then
     * posts startPreview to the main thread.
     */
    private void setupTexturePreview() {
        Logger.i(TAG, "setupTextureAndPreview begin");
        if (textureId == -1) {
            textureId = TextureUtils.createOesTexture();
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(frameAvailableListener);
            Logger.d(TAG,
                    "setupTextureAndPreview mSurfaceTexture created, mTextureId = "
                            + textureId);
        }

        if (cameraManager.getCamera() != null) {
            if (chooseCameraPreviewSize()) {
                Camera.Size previewSize = cameraManager.getPreviewSize();
                if (previewSize != null) {
                    Logger.d(TAG,
                            "setupTextureAndPreview choosePreviewSize success, "
                                    + "size != null"
                                    + " size.width = "
                                    + previewSize.width
                                    + ", size.height = "
                                    + previewSize.height);
                    // Camera sizes are landscape, so they are stored swapped: a 1920x1080 camera
                    // size gives previewImageWidth 1080 and previewImageHeight 1920.
                    previewImageHeight = previewSize.width;
                    previewImageWidth = previewSize.height;
                } else {
                    // Portrait 720x1280 is used when the camera returns no size, and also below
                    // when no size could be chosen.
                    previewImageHeight = 1280;
                    previewImageWidth = 720;
                }
                Logger.d(TAG,
                        "setupTextureAndPreview  mPreviewImageWidth: "
                                + previewImageWidth
                                + ", mPreviewImageHeight: "
                                + previewImageHeight);
            } else {
                previewImageHeight = 1280;
                previewImageWidth = 720;
                Logger.e(TAG,
                        "setupTextureAndPreview choosePreviewSize fail !!!");
            }
            boolean isFront = cameraManager.isFrontFacing();
            int orientation = cameraManager.getOrientation();
            drawer.setCameraOrientation(orientation, isFront);
            // The posted task reads the preview fields when it runs on the main thread, so it
            // reports the size set above unless another setup has changed it by then.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    cameraManager.startPreview(surfaceTexture, null);
                    if (rendererListener != null) {
                        rendererListener.onPreviewSizeChanged(
                                previewImageWidth, previewImageHeight);
                    }
                }
            });
        } else {
            Logger.e(TAG, "setupTextureAndPreview getCamera is null !!!");
            ExtendedEventLogger.logEventWithStringParam("error", "crash", "getCamera is null");
        }
        Logger.i(TAG, "setupTextureAndPreview end");
    }

    /**
     * Requests 1920x1080 in photo mode and 1280x720 in video mode; a false result makes the caller
     * fall back to 720x1280.
     */
    private boolean chooseCameraPreviewSize() {
        int width;
        int height;
        if (photoMode) {
            width = 1920;
            height = 1080;
        } else {
            width = 1280;
            height = 720;
        }

        return cameraManager.choosePreviewSize(width, height);
    }

    // obtain the actual viewsize
    private void calculateImageRenderSize() {
        Logger.i(TAG, "calculateImageRenderSize begin ");
        if (surfaceWidth == 0 || surfaceHeight == 0 || previewImageWidth == 0
                || previewImageHeight == 0) {
            Logger.i(
                    TAG,
                    "calculateImageRenderSize input data illegal! mSurfaceWidth "
                            + "* mSurfaceHeight = " + surfaceWidth + "X"
                            + surfaceHeight
                            + ", mPreviewImageWidth * mPreviewImageHeight = "
                            + previewImageWidth + "X" + previewImageHeight);
            return;
        }

        float screenRatio = (float) surfaceWidth / surfaceHeight;
        float previewImageRatio = (float) previewImageWidth / previewImageHeight;
        Logger.i(TAG, "calculateImageRenderSize screenRatio = "
                + screenRatio + ", previewImageRatio = " + previewImageRatio);
        if (screenRatio > previewImageRatio) {
            imageRenderWidth = surfaceWidth;
            imageRenderHeight = Math.round(surfaceWidth / previewImageRatio);
            Logger.i(TAG,
                    "calculateImageRenderSize1 mImageRenderWidth = "
                            + imageRenderWidth + ", mImageRenderHeight = "
                            + imageRenderHeight);
            viewportX = 0;
            viewportY = (imageRenderHeight - surfaceHeight) / 2 * -1;
            Logger.e(TAG,
                    "calculateImageRenderSize1 mViewportx = " + viewportX
                            + ", mViewporty = " + viewportY);
            // The product and the division are int arithmetic, so the value is already truncated
            // before Math.round; in the example 1280 * 1920 / 2560 = 960.
            shootVideoHeight = Math.round(previewImageHeight * surfaceHeight / imageRenderHeight);
            shootVideoWidth = previewImageWidth;
            Logger.e(TAG,
                    "calculateImageRenderSize1 mShootVideoHeight = "
                            + shootVideoHeight + ", mShootVideoWidth = "
                            + shootVideoWidth);
        } else if (screenRatio == previewImageRatio) {
            imageRenderWidth = surfaceWidth;
            imageRenderHeight = surfaceHeight;
            Logger.i(TAG,
                    "calculateImageRenderSize2 mImageRenderWidth = "
                            + imageRenderWidth + ", mImageRenderHeight = "
                            + imageRenderHeight);
            viewportX = 0;
            viewportY = 0;
            Logger.d(TAG,
                    "calculateImageRenderSize2 mViewportx = " + viewportX
                            + ", mViewporty = " + viewportY);
            shootVideoHeight = previewImageHeight;
            shootVideoWidth = previewImageWidth;
            Logger.d(TAG,
                    "calculateImageRenderSize2 mShootVideoHeight = "
                            + shootVideoHeight + ", mShootVideoWidth = "
                            + shootVideoWidth);
        } else {
            // Surface narrower than the preview: example surface 1080x2340 (0.4615) and preview
            // 1080x1920 (0.5625) give render width round(2340 * 0.5625) = 1316, viewportX (1316 -
            // 1080) / 2 * -1 = -118 and shoot width 1080 * 1080 / 1316 = 886 by int division.
            imageRenderHeight = surfaceHeight;
            imageRenderWidth = Math.round(surfaceHeight * previewImageRatio);
            Logger.i(TAG,
                    "calculateImageRenderSize3 mImageRenderWidth = "
                            + imageRenderWidth + ", mImageRenderHeight = "
                            + imageRenderHeight);
            viewportX = (imageRenderWidth - surfaceWidth) / 2 * -1;
            viewportY = 0;
            Logger.e(TAG,
                    "calculateImageRenderSize3 mViewportx = " + viewportX
                            + ", mViewporty = " + viewportY);
            shootVideoHeight = previewImageHeight;
            shootVideoWidth = Math.round(previewImageWidth * surfaceWidth / imageRenderWidth);
            Logger.e(TAG,
                    "calculateImageRenderSize3 mShootVideoHeight = "
                            + shootVideoHeight + ", mShootVideoWidth = "
                            + shootVideoWidth);
        }
        Logger.i(TAG, "calculateImageRenderSize end ");
    }

    /**
     * Valid after calculateImageRenderSize has run; resetPreviewState sets both shoot dimensions
     * to 0 until the next viewport adjustment.
     */
    public int getShootVideoWidth() {
        return shootVideoWidth;
    }

    public int getShootVideoHeight() {
        return shootVideoHeight;
    }

    /**
     * Forwards rotation vector readings to the effect engine on the GL thread.
     */
    private class DeviceRotationListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The four values are copied before queueing because Android may reuse the SensorEvent
            // and its values array after this callback returns.
            final float[] data = new float[4];
            data[0] = event.values[0];
            data[1] = event.values[1];
            data[2] = event.values[2];
            data[3] = event.values[3];

            glSurfaceView.queueEvent(new Runnable() {

                @Override
                public void run() {
                    if (renderManager != null) {
                        renderManager.setDeviceRotation(data);
                    }
                }
            });
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Opens the camera under the renderer's lock if none is open, forcing the back camera on
     * single-camera devices; if opening fails it returns before resuming the view, starting the
     * engine or registering the sensor.
     */
    public void resume() {
        Logger.i(TAG, "onResume>>");
        paused = false;

        synchronized (this) {
            if (cameraManager.getCamera() == null) {
                if (cameraManager.getCameraCount() == 1) {
                    cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
                }
                boolean open = cameraManager.openCamera(cameraFacing);
                if (!open) {
                    Logger.e(TAG, "onResume openCamera fail, "
                            + "will return.");
                    return;
                }
            }
        }

        // Resuming the view lets it recreate its surface, after which onSurfaceCreated finds the
        // open camera and sets up the preview texture.
        glSurfaceView.forceLayout();
        glSurfaceView.requestRender();
        glSurfaceView.onResume();

        initFaceProcessor();

        sensorManager.registerListener(rotationListener, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);

        Logger.i(TAG, "onResume<<");
    }

    /**
     * Starts the effect engine with the stored action code and logs the init result as an event;
     * it does nothing after release has nulled sensetimeListener. Face detect policy 1 selects a
     * different detect model before init.
     */
    private void initFaceProcessor() {
        if (renderManager != null && sensetimeListener != null) {
            final int faceDetectPolicy = AppSettings.getInstance().getFaceDetectPolicy();
            if (faceDetectPolicy == 1) {
                renderManager.setFaceDetectModel(18);
                Logger.d(TAG, "initFXProcessor: use lab face detect");
            }

            boolean initResult = renderManager.init(
                    context,
                    CameraFileUtils.getSensetimeDir() + File.separator,
                    "senseme.lic",
                    "face_track.model",
                    "nexus",
                    AppSettings.getInstance().getSenseTimeActionCode(),
                    0,
                    sensetimeListener);
            try {
                JSONObject event = new JSONObject();
                event.put("init_result", initResult);
                ExtendedEventLogger.logEventWithParams("face_detect_init_result", event);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.d(TAG, "initFXProcessor initResult --> " + initResult);
        }
    }

    /**
     * Sets paused first so surface callbacks that follow are ignored, releases the camera on the
     * caller's thread, and queues GL cleanup because textures, the SurfaceTexture and the engine
     * must be released on the GL thread.
     */
    public void pause() {
        Logger.i(TAG, "onPause");
        paused = true;
        stopFrameSpeedCalc();

        synchronized (this) {
            cameraManager.releaseCamera();
        }
        Logger.d(TAG, "Release camera");

        glSurfaceView.queueEvent(new Runnable() {

            @Override
            public void run() {
                Logger.i(TAG, "GLThread cleanup>> mGLInited=" + glInitialized);
                if (glInitialized) {
                    renderManager.release();
                    deleteTextures();

                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                        surfaceTexture = null;
                    }

                    drawer.release();
                    glInitialized = false;
                    Logger.i(TAG, "GLThread cleanup<<");

                }
            }
        });
        glSurfaceView.onPause();

        sensorManager.unregisterListener(rotationListener);
        if (realTimeFrameSpeedCalculator != null) {
            realTimeFrameSpeedCalculator.clearListener();
        }
    }

    /**
     * Terminates both calculators; called from pause, from each non-empty effect push and after
     * each camera rebuild.
     */
    private void stopFrameSpeedCalc() {
        if (frameSpeedCalculator != null) {
            frameSpeedCalculator.terminate();
        }
        if (realTimeFrameSpeedCalculator != null) {
            realTimeFrameSpeedCalculator.terminate();
        }
    }

    /**
     * Final teardown: nulling the listener stops any later engine init, and joining the face
     * thread waits for an analysis already running to finish before the scene classifier is
     * released.
     */
    public void release() {
        renderManager.release();
        sensetimeListener = null;
        RenderManager.setOnRefreshFaceDataListener(null);
        faceThread.quit();
        try {
            faceThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        SceneClassfication.safeRelease();
    }

    /**
     * Must run on the GL thread; afterwards textureId is -1 and both texture arrays are null, so
     * setupTexturePreview and onDrawFrame recreate them.
     */
    protected void deleteTextures() {
        Logger.i(TAG, "delete textures");
        deletePreviewTextureId();
        deleteShootTextures();
    }

    private void deletePreviewTextureId() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        textureId = -1;
    }

    private void deleteShootTextures() {
        if (previewTextures != null) {
            GLES20.glDeleteTextures(1, previewTextures, 0);
            previewTextures = null;
        }

        if (shootTextures != null) {
            GLES20.glDeleteTextures(1, shootTextures, 0);
            shootTextures = null;
        }
    }

    public void disableEffect() {
        if (!effectDisabled) {
            // The flag flips before the task is queued, so the notify functions that read it on
            // the GL thread see the new value and push empty effects.
            effectDisabled = true;
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (!glInitialized) {
                        Logger.w(TAG, "disableEffect ERROR! GLNative Not initialized!");
                    } else {
                        notifyEffectChange();
                    }
                }
            });
        }
    }

    /**
     * Clears the flag before queueing so the notify methods on the GL thread push the stored
     * bundle again; nothing is queued when effects were already enabled.
     */
    public void enableEffect() {
        if (effectDisabled) {
            effectDisabled = false;
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (!glInitialized) {
                        Logger.w(TAG, "enableEffect ERROR! GLNative Not initialized!");
                    } else {
                        notifyEffectChange();
                    }
                }
            });
        }
    }

    /**
     * @return true if mode changed
     */
    public boolean setPhotoMode(boolean isPhoto) {
        // Changing mode reopens the camera on the caller's thread so the next size choice uses the
        // new target resolution, then queues a full rebuild; switchingCamera keeps onDrawFrame
        // idle until that rebuild finishes.
        if (photoMode == isPhoto) {
            return false;
        } else {
            switchingCamera = true;
            photoMode = isPhoto;
            cameraManager.stopPreview();
            cameraManager.releaseCamera();
            cameraManager.openCamera(cameraFacing);
            rebuildPreview();
            return true;
        }
    }

    private void lightSwitch() {
        glSurfaceView.queueEvent(new Runnable() {

            @Override
            public void run() {
                // A light switch keeps the framebuffers and the effect engine. Only the textures
                // and the SurfaceTexture are recreated for the new camera.
                deleteTextures();
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
                // setupTexturePreview recreates the texture and SurfaceTexture and restarts the
                // preview; the viewport and framebuffer stay as they are because the light path is
                // only chosen when the preview size is unchanged.
                if (cameraManager.getCamera() != null) {
                    setupTexturePreview();
                }
                // Cleared on the GL thread after setup, so drawing resumes with the new
                // SurfaceTexture in place.
                switchingCamera = false;
                glSurfaceView.requestRender();

                stopFrameSpeedCalc();
                reportCameraResolution();
            }
        });
    }

    /**
     * Full rebuild on the GL thread: release the engine, textures, SurfaceTexture and
     * framebuffers, zero all sizes, then restart the engine, push the current effect, reset GL
     * state, set up the preview, and rebuild viewport and framebuffer from the new size. Used by
     * heavy camera switches and mode changes.
     */
    private void rebuildPreview() {
        final long startCostTime = System.currentTimeMillis();
        glSurfaceView.queueEvent(new Runnable() {

            @Override
            public void run() {
                Logger.i(TAG, "changePreviewSize gl begin.");
                renderManager.release();
                deleteTextures();
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                }
                drawer.release();
                // Zeroes sizes before setupTexturePreview sets new ones; it takes the renderer's
                // lock, so it waits for an analysis in progress on the face thread.
                resetPreviewState();
                if (cameraManager.getCamera() != null) {
                    initFaceProcessor();
                    notifyEffectChange();
                    GLES20.glEnable(GL10.GL_DITHER);
                    GLES20.glClearColor(0, 0, 0, 0);
                    GLES20.glEnable(GL10.GL_DEPTH_TEST);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    setupTexturePreview();
                    adjustViewport();
                    // A zero size here means setupTexturePreview did not set one, and the
                    // framebuffer is then left unbuilt.
                    if (previewImageWidth != 0 && previewImageHeight != 0) {
                        drawer.initFrameBuffer(previewImageWidth, previewImageHeight);
                    } else {
                        Logger.e(TAG, "switchCamera mPreviewImageWidth = " + previewImageWidth
                                + ", mPreviewImageHeight = " + previewImageHeight);
                    }
                } else {
                    Logger.e(TAG, "switchCamera getCamera is null !!!");
                }
                switchingCamera = false;
                firstFrameRendered = false;
                glSurfaceView.requestRender();
                stopFrameSpeedCalc();
                reportCameraResolution();
                Logger.d(TAG, "changePreviewSize time consume: "
                        + (System.currentTimeMillis() - startCostTime));
                Logger.i(TAG, "changePreviewSize gl end.");
            }
        });
    }

    /**
     * Ignored on single-camera devices or while a switch is pending; otherwise canLightSwitch
     * toggles the facing and reopens the camera, and its answer selects the light or the full
     * rebuild path.
     */
    public void switchCamera() {
        Logger.d(TAG, "switchCamera begin");

        if (Camera.getNumberOfCameras() == 1 || switchingCamera) {
            if (switchingCamera) {
                Logger.d(TAG, "switchCamera, is "
                        + "camera changing, will return");
            } else {
                Logger.d(
                        TAG,
                        "switchCamera, this device only exist one camera, "
                                + "cannot switch!");
            }
            return;
        }

        switchingCamera = true;
        boolean isLightSwitch = canLightSwitch();
        Logger.d(TAG, "switchCamera isLightSwitch: " + isLightSwitch);
        if (isLightSwitch) {
            Logger.d(TAG, "switchCamera will enter light class "
                    + "switch.");
            lightSwitch();
        } else {
            Logger.d(TAG, "switchCamera will enter weight class "
                    + "switch.");
            rebuildPreview();
        }
        Logger.d(TAG, "switchCamera end");
    }

    /**
     * Despite answering a question this has side effects: it flips cameraFacing, reopens the
     * camera and chooses a size, all under the renderer's lock. The light path is allowed only
     * when the new camera size, swapped to portrait, equals the current preview size; example:
     * current 1080x1920 and a new camera size of 1280x720 give a full rebuild.
     */
    private boolean canLightSwitch() {
        Logger.d(TAG, "isCanLightSwitch begin ..........");
        boolean isLightSwitch = true;
        int newWidth;
        int newHeight;
        synchronized (this) {
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else {
                // A facing value other than front or back is treated as back and switched to
                // front.
                cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
            cameraManager.stopPreview();
            cameraManager.releaseCamera();
            cameraManager.openCamera(cameraFacing);

            if (chooseCameraPreviewSize()) {
                Camera.Size size = cameraManager.getPreviewSize();
                newWidth = size != null ? size.width : 0;
                newHeight = size != null ? size.height : 0;
                Logger.d(TAG, "switchCamera size.width = " + newWidth +
                        ", size.height = " + newHeight +
                        ", mPreviewImageHeight = " + previewImageHeight +
                        ", mPreviewImageWidth = " + previewImageWidth);
                if (size == null || previewImageHeight != size.width
                        || previewImageWidth != size.height) {
                    isLightSwitch = false;
                }
            } else {
                isLightSwitch = false;
            }
        }

        Logger.d(TAG, "isCanLightSwitch end ..........");
        return isLightSwitch;
    }

    /**
     * reset the data
     */
    private synchronized void resetPreviewState() {
        previewImageWidth = 0;
        previewImageHeight = 0;
        imageRenderWidth = 0;
        imageRenderHeight = 0;
        viewportX = 0;
        viewportY = 0;
        shootVideoWidth = 0;
        shootVideoHeight = 0;
        previewBuffer = null;
        shootBuffer = null;
    }

    /**
     * Ignored when no camera is open, so a flash request made before resume or during a reopen has
     * no effect.
     */
    public void setCameraFlash(boolean isFlashOn) {
        Logger.d(TAG, "makeCameraFlash " + isFlashOn);
        if (cameraManager.getCamera() != null) {
            cameraManager.setTorchEnabled(isFlashOn);
        }
    }

    public boolean isFrontFacing() {
        return cameraManager.isFrontFacing();
    }

    public boolean isFlashOn() {
        return cameraManager.isTorchEnabled();
    }

    /**
     * Converts a touch point in view pixels into a camera focus area and passes it to the camera;
     * the returned boolean is the camera proxy's answer.
     */
    public boolean focusAt(float x, float y) {
        Rect focusArea = calculateFocusRect(context, glSurfaceView, x, y, 1f,
                cameraManager.getOrientation());
        Logger.i(TAG, "setFocus = " + focusArea.toString());
        return cameraManager.setFocusArea(focusArea);
    }

    /**
     * Maps the touch into the camera's -1000..1000 area space, builds a square of 60 dp scaled by
     * size around it, lets RectAlignUtils.alignRects adjust it for the camera orientation, then
     * shifts each edge by -1000 and clamps every edge to -1000..1000.
     */
    private Rect calculateFocusRect(final Context context,
            final SurfaceView surfaceView, final float x, final float y,
            final float size, final int orientation) {
        final int focusW = Float.valueOf(
                DisplayUtils.dpToPx(context, 60) * size).intValue();
        final int surfaceW = surfaceView.getWidth();
        final int surfaceH = surfaceView.getHeight();
        // Example: a 1080x1920 view touched at (540, 960) gives centre (0, 0); with focusW 180 the
        // square before alignment is -90, -90, 90, 90.
        int centerX = (int) (2000f * x / surfaceW) - 1000;
        int centerY = (int) (2000f * y / surfaceH) - 1000;
        int left = clampValue(centerX - focusW / 2, -1000, 1000);
        int top = clampValue(centerY - focusW / 2, -1000, 1000);
        RectF rectF = new RectF(left, top,
                clampValue(left + focusW, -1000, 1000),
                clampValue(top + focusW, -1000, 1000));

        Rect focusRect = new Rect(Math.round(rectF.left),
                Math.round(rectF.top), Math.round(rectF.right),
                Math.round(rectF.bottom));
        Rect boundRect = new Rect(-1000, -1000, 1000, 1000);
        RectAlignUtils.alignRects(orientation, boundRect, focusRect);

        Rect retRect = new Rect(focusRect.left - 1000, focusRect.top - 1000,
                focusRect.right - 1000, focusRect.bottom - 1000);
        retRect.left = clampToFocusRange(retRect.left);
        retRect.right = clampToFocusRange(retRect.right);
        retRect.top = clampToFocusRange(retRect.top);
        retRect.bottom = clampToFocusRange(retRect.bottom);
        return retRect;
    }

    /**
     * Returns max above the range, min below it, otherwise the value unchanged.
     */
    private static int clampValue(int value, int min, int max) {
        return value > max ? max : (value < min ? min : value);
    }

    private static int clampToFocusRange(int value) {
        return clampValue(value, -1000, 1000);
    }

    /**
     * Maps the Accelerometer direction to the engine rotation: 0 to 270, 1 to 0, 2 to 90, 3 to 180
     * degrees, and any other value to 0; analyzeFrame rotates its bitmap by the same degrees.
     */
    private static RenderManager.Rotation currentRotation() {
        int orientation = Accelerometer.getDirection();
        RenderManager.Rotation rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_0;
        switch (orientation) {
            case 0:
                rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_270;
                break;
            case 1:
                rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_0;
                break;
            case 2:
                rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_90;
                break;
            case 3:
                rotation = RenderManager.Rotation.CLOCKWISE_ROTATE_180;
                break;
            default:
                break;
        }
        return rotation;
    }

    public void setStartTime(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    /**
     * Pushes beauty, sticker, reshape and filter in that order; with no bundle stored nothing is
     * pushed, not even the empty values used when effects are disabled.
     */
    public void notifyEffectChange() {
        if (effect == null) {
            Logger.d(TAG, "notifyEffectChange, mEffect is null will return");
            return;
        }

        notifyBeautyChange();
        notifyStickerChange();
        notifyReshapeChange();
        notifyFilterChange();
    }

    /**
     * Calls the push on the caller's thread rather than queueing it on the GL thread.
     */
    public void setBeautyEnabled(boolean isEnabled) {
        beautyEnabled = isEnabled;
        notifyBeautyChange();
    }

    /**
     * Pushes the beauty type and intensities, or an empty type with zero intensities when effects
     * are disabled or beauty is switched off; it skips when GL is not initialised or the bundle
     * has no beauty part.
     */
    public void notifyBeautyChange() {
        Logger.d(TAG, "notifyBeautyChange,being.....");
        if (effect == null || effect.beauty == null || !glInitialized
                || renderManager == null) {
            Logger.w(TAG, "notifyBeautyChange, mEffect or mEffect.beauty is null");
        } else {
            final BeautyParam beauty = effect.beauty;

            String beautyType = beauty.path;
            float smoothIntensity = beauty.smoothIntensity;
            float whiteIntensity = beauty.whitenIntensity;

            Logger.w(TAG, "notifyBeautyChange, beautyType  = " + beautyType +
                    ", smoothIntensity = " + smoothIntensity + ", whiteIntensity = "
                    + whiteIntensity);

            if (effectDisabled || !beautyEnabled) {
                renderManager.setFaceBeauty("", 0, 0);
            } else {
                renderManager.setFaceBeauty(beautyType, smoothIntensity, whiteIntensity);
                stopFrameSpeedCalc();
            }
        }
        Logger.d(TAG, "notifyBeautyChange,end.....");
    }

    /**
     * A sticker without a suitable local directory is pushed as an empty path; disabled effects
     * always push the empty path.
     */
    public void notifyStickerChange() {
        Logger.d(TAG, "notifyStickerChange, being.....");
        if (effect == null || effect.sticker == null || !glInitialized
                || renderManager == null) {
            Logger.w(TAG, "notifyStickerChange, mEffect or mEffect.filter is null");
        } else {
            final Sticker sticker = effect.sticker;
            String stickerPath = sticker.getSuitableLocalDir() != null
                    ? sticker.getSuitableLocalDir() : "";

            if (effectDisabled) {
                renderManager.switchSticker("");
            } else {
                renderManager.switchSticker(stickerPath);
                stopFrameSpeedCalc();
            }
        }
        Logger.d(TAG, "notifyStickerChange, end.....");
    }

    /**
     * A null filter path becomes an empty path; disabled effects push an empty path with strength
     * 0.
     */
    public void notifyFilterChange() {
        Logger.d(TAG, "notifyFilterChange, being.....");
        if (effect == null || effect.filter == null || !glInitialized
                || renderManager == null) {
            Logger.w(TAG, "notifyFilterChange, mEffect or mEffect.filter is null");
        } else {
            final FilterParam filter = effect.filter;
            String path = filter.path != null ? filter.path : "";
            float intensity = filter.strength;

            if (effectDisabled) {
                renderManager.setFilter("", 0);
            } else {
                renderManager.setFilter(path, intensity);
                stopFrameSpeedCalc();
                Logger.w(TAG, "notifyFilterChange, path: " + path + " intensity: "
                        + intensity);
            }
        }
        Logger.d(TAG, "notifyFilterChange, end.....");
    }

    /**
     * Returns quietly until the reshape assets have been copied; otherwise it always sets the
     * reshape directory before the parameters, using empty values when effects are disabled and
     * the mode's values otherwise.
     */
    public void notifyReshapeChange() {
        Logger.d(TAG, "notifyReshapeChange, being.....");
        if (effect != null && effect.reshape != null && glInitialized
                && renderManager != null) {
            ReshapeMode param = effect.reshape;
            if (!AppSettings.getInstance().isReshapeAssetsCopied()) {
                return;
            }

            float[] values;

            if (effectDisabled) {
                values = param.createEmptyValues();
            } else {
                values = param.getValues();
            }

            renderManager.setReshape(CameraFileUtils.getZipUnpackDir(
                    "reshape", "FaceReshape_V3"));
            renderManager.setReshapeParameter(values);
            stopFrameSpeedCalc();
        }
        Logger.d(TAG, "notifyReshapeChange, end.....");
    }

    /**
     * Logs the preview size once for each combination of facing and mode, four in total, and
     * stores a flag in AppSettings so the event is not sent again.
     */
    public void reportCameraResolution() {
        if (!isResolutionReported()) {
            String event = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? "camera_front_resolution" : "camera_rear_resolution";
            EventLogger.logEventWithStringParam(event,
                    photoMode ? "photo" : "video",
                    previewImageWidth + "x" + previewImageHeight);

            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (photoMode) {
                    AppSettings.getInstance().markFrontCameraPhotoSizeUploaded();
                } else {
                    AppSettings.getInstance().markFrontCameraVideoSizeUploaded();
                }
            } else {
                if (photoMode) {
                    AppSettings.getInstance().markBackCameraPhotoSizeUploaded();
                } else {
                    AppSettings.getInstance().markBackCameraVideoSizeUploaded();
                }
            }
        }
    }

    /**
     * Reads the one of the four stored flags that matches the current facing and mode.
     */
    private boolean isResolutionReported() {
        return cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (photoMode
                ? AppSettings.getInstance().isFrontCameraPhotoSizeUploaded()
                : AppSettings.getInstance().isFrontCameraVideoSizeUploaded())
                : (photoMode
                ? AppSettings.getInstance().isBackCameraPhotoSizeUploaded()
                : AppSettings.getInstance().isBackCameraVideoSizeUploaded());

    }

    /**
     * A single instance is overwritten by each successful face analysis and passed to
     * onSceneDetected, so listeners see later analyses change the same object.
     */
    public class FaceInfo {
        public float age;
        public float beautiful;
        public int expression;
        public int gender;
    }

    /**
     * Receives the renderer's own shootBuffer, overwritten on the next drawn frame.
     */
    public interface FrameDataListener {
        void onFrameData(ByteBuffer data);
    }

    /**
     * Receives a duplicate that shares content with shootBuffer, so later readbacks also change
     * what it sees.
     */
    public interface FrameCaptureListener {
        void onFrameCaptured(ByteBuffer data, int width, int height);
    }

    public interface EffectCallback {
        void onEffectApplied();
    }

    /**
     * Runs analysis on the face thread; rgbBuffer and bitmap are reused across frames and only
     * replaced when the preview size changes.
     */
    private class FaceAttrHandler extends Handler {

        ByteBuffer rgbBuffer;
        Bitmap bitmap;

        FaceAttrHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A frame posted before resetPreviewState nulled the buffer is ignored here. The
            // renderer's lock, which resetPreviewState takes, keeps the buffer and the sizes
            // unchanged while a frame is analysed.
            synchronized (CameraRenderer.this) {
                if (msg.what != 1 || previewBuffer == null) {
                    return;
                }

                // Also holds the buffer's own lock, which onDrawFrame takes while the drawer
                // writes into it.
                synchronized (previewBuffer) {
                    analyzeFrame();
                }
            }
        }

        /**
         * Copies the frame, rotates it upright through a bitmap when the device is not in
         * direction 1, runs face attribute detection, falls back to scene classification when no
         * face is found and the torch is off, then reports scenes that repeat.
         */
        private void analyzeFrame() {
            float[] age = new float[1];
            float[] beauty = new float[1];
            int[] gender = new int[1];
            int[] expression = new int[1];
            int width = previewImageHeight;
            int height = previewImageWidth;
            int orientation = Accelerometer.getDirection();
            byte[] data = previewBuffer.array();
            // Direction 1 uses previewBuffer as is; every other direction goes through an
            // ARGB_8888 bitmap, whose 4 bytes per pixel match the buffer's layout.
            if (orientation != 1) {
                if (bitmap == null || bitmap.getWidth() != previewImageWidth
                        || bitmap.getHeight() != previewImageHeight) {
                    bitmap = Bitmap.createBitmap(previewImageWidth, previewImageHeight,
                            Bitmap.Config.ARGB_8888);
                }

                previewBuffer.position(0);
                bitmap.copyPixelsFromBuffer(previewBuffer);

                Matrix matrix = new Matrix();
                int degrees = 0;
                if (orientation == 0) {
                    degrees = 270;
                } else if (orientation == 2) {
                    degrees = 90;
                } else if (orientation == 3) {
                    degrees = 180;
                }
                matrix.postRotate(degrees);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                // Rotation keeps the pixel count, so the capacity matches: a 1080x1920 frame
                // rotated by 90 degrees becomes 1920x1080 and still needs 8,294,400 bytes.
                if (rgbBuffer == null || rgbBuffer.capacity() != previewBuffer.capacity()) {
                    rgbBuffer = ByteBuffer.allocate(previewBuffer.capacity());
                }

                rgbBuffer.position(0);
                rotated.copyPixelsToBuffer(rgbBuffer);
                // After a 90 or 270 degree turn the bitmap's sides swap; after 180 they stay as
                // they were.
                width = rotated.getHeight();
                height = rotated.getWidth();
                data = rgbBuffer.array();
            }

            // Detection receives height then width from these locals, while scene classification
            // below receives width then height.
            boolean facePresent = faceSDK.detectFaceAttributes(data, height, width, age, beauty, gender, expression);
            Scene newScene = Scene.NONE;
            // A face counts only when detection succeeds with a positive age; gender 0 maps to
            // WOMAN and any other value to MAN.
            if (facePresent && age[0] > 0) {
                faceInfo.age = age[0];
                faceInfo.beautiful = beauty[0];
                faceInfo.gender = gender[0];
                faceInfo.expression = expression[0];
                Logger.d(TAG, "gender=" + faceInfo.gender + ", age="
                        + faceInfo.age + ", beautiful=" + faceInfo.beautiful
                        + ", expression=" + faceInfo.expression);
                newScene = faceInfo.gender == 0 ? Scene.WOMAN : Scene.MAN;
            } else if (!isFlashOn()) {
                StringBuilder stringBuilder = new StringBuilder();
                int[] labels = new int[SCENE_LABELS.length];
                int result = sceneClassifier.nativeSceneClassfication(data, width, height, 4,
                        labels);
                Logger.d(TAG, "nativeSceneClassfication = " + result);
                Set<String> labelSet = new HashSet<>();
                for (int i = 0; i < labels.length; ++i) {
                    if (labels[i] == 1) {
                        labelSet.add(SCENE_LABELS[i]);
                        stringBuilder.append(SCENE_LABELS[i]).append(",");
                    }
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                // The built string is used only for the log line below.
                stringBuilder.append("] ");
                // First match wins: food, flower, tree, indoor, nightscape, building, then hill,
                // sky, lake or sunset as SCENERY; street and beach alone leave NONE.
                if (labelSet.contains("food")) {
                    newScene = Scene.FOOD;
                } else if (labelSet.contains("flower")) {
                    newScene = Scene.FLOWER;
                } else if (labelSet.contains("tree")) {
                    newScene = Scene.TREE;
                } else if (labelSet.contains("indoor")) {
                    newScene = Scene.INDOOR;
                } else if (labelSet.contains("nightscape")) {
                    newScene = Scene.NIGHT_SCAPE;
                } else if (labelSet.contains("building")) {
                    newScene = Scene.ARCHITECTURE;
                } else if (labelSet.contains("hill") || labelSet.contains
                        ("sky") || labelSet.contains("lake") || labelSet.contains("sunset")) {
                    newScene = Scene.SCENERY;
                }
                Logger.d(TAG, "processing " + stringBuilder.toString()
                        + ", scene=" + newScene);
            }
            // Listener is notified once the same scene is detected twice in a row
            if (scene.equals(newScene) && rendererListener != null) {
                rendererListener.onSceneDetected(newScene, faceInfo);
            }
            // Stored on every analysis, so results must repeat back to back: FOOD then FOOD
            // notifies on the second, FOOD, TREE, FOOD never notifies, and two NONE results in a
            // row notify with NONE.
            scene = newScene;
        }
    }
}
