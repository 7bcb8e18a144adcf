package com.ss.android.eyeu.camera.utils;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Renderer stand-in for GPUImage's off-screen buffer, which needs an EGL device the host lacks: the
 * rendered picture is a blank bitmap of the buffer's size.
 */
@Implements(value = PixelBuffer.class, isInAndroidSdk = false)
public class ShadowPixelBuffer {
    private int width;
    private int height;

    /**
     * Only the buffer size is kept, because it is all getBitmap needs.
     */
    @Implementation
    protected void __constructor__(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The renderer is ignored, so nothing is ever drawn into the buffer.
     */
    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
    }

    @Implementation
    protected Bitmap getBitmap() {
        // Each call returns a new blank ARGB_8888 bitmap of the constructor's width and height.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Implementation
    protected void destroy() {
    }
}
