package com.ss.android.eyeu.camera;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Device stand-in for the GL surface, which the host lacks: a GL thread that creates the surface
 * once the view is resumed and laid out, tells the renderer its size, runs queued events and draws
 * a frame on each render request. The GLES calls the renderer makes stay the host's.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceDevice extends ShadowGLSurfaceView {

    @RealObject private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private Handler glHandler;
    /**
     * This merges render requests: any number made before the GL thread runs produce a single
     * draw.
     */
    private final AtomicBoolean drawPending = new AtomicBoolean();
    // read and written on the GL thread only
    private boolean resumed;
    private boolean created;
    private int width;
    private int height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        // Each setRenderer call starts its own daemon GL thread.
        HandlerThread thread = new HandlerThread("GLThread");
        thread.setDaemon(true);
        thread.start();
        glHandler = new Handler(thread.getLooper());
        // Every layout change posts a size check, which tells the renderer about new sizes.
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> surfaceChanged());
    }

    /** Frames are drawn when asked for, whatever the mode. */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        // Queued events run on the GL thread in post order, interleaved with draws.
        glHandler.post(r);
    }

    @Implementation
    protected void requestRender() {
        if (glHandler != null && drawPending.compareAndSet(false, true)) {
            glHandler.post(() -> {
                // The flag is cleared before drawing, so a request made during the draw schedules
                // another one.
                drawPending.set(false);
                // Draws are dropped while paused or before the surface has been created.
                if (resumed && created) {
                    renderer.onDrawFrame(null);
                }
            });
        }
    }

    @Implementation
    protected void onResume() {
        if (glHandler != null) {
            // The flag is posted before the size check, so that check already sees the view as
            // resumed.
            glHandler.post(() -> resumed = true);
            surfaceChanged();
        }
    }

    /** Like a real pause, this loses the GL context: the next resume creates the surface again. */
    @Implementation
    protected void onPause() {
        if (glHandler != null) {
            glHandler.post(() -> {
                resumed = false;
                created = false;
            });
        }
    }

    private void surfaceChanged() {
        final int w = view.getWidth();
        final int h = view.getHeight();
        glHandler.post(() -> {
            // Nothing happens while paused or while the view has no size yet.
            if (!resumed || w == 0 || h == 0) {
                return;
            }
            if (!created) {
                created = true;
                // Resetting the width makes a fresh onSurfaceCreated always followed by
                // onSurfaceChanged, even when the size is unchanged.
                width = 0;
                renderer.onSurfaceCreated(null, null);
            }
            if (w != width || h != height) {
                width = w;
                height = h;
                renderer.onSurfaceChanged(null, w, h);
            }
            // Every size check ends with a frame request.
            requestRender();
        });
    }
}
