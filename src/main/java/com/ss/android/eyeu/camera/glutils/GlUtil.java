package com.ss.android.eyeu.camera.glutils;

import android.opengl.GLES20;
import android.util.Log;

import com.ss.android.eyeu.analytics.ExtendedEventLogger;

/**
 * Static GLES20 helpers. They must be called on a thread with a current GL context.
 */
public class GlUtil {
    /**
     * Creates a texture object and binds it to the given target.
     *
     * @param width         The width of the texture image.
     * @param height        The height of the texture image.
     * @param bindTextureId Receives the generated texture id at index 0
     * @param bindTo        Target passed to glBindTexture
     * @return per glGenTextures
     */
    public static int createTexture(int width, int height, int[] bindTextureId, int bindTo) {
        // Writes the new id into bindTextureId[0], so the array must have at least one element.
        GLES20.glGenTextures(1, bindTextureId, 0);
        GLES20.glBindTexture(bindTo, bindTextureId[0]);
        // Linear interpolation.
        GLES20.glTexParameterf(bindTo, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(bindTo, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Clamp to edge
        GLES20.glTexParameterf(bindTo, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(bindTo, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Passing null pixels only allocates width×height RGBA storage and leaves the contents
        // undefined. This suits a render target.
        GLES20.glTexImage2D(bindTo, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                null);
        return bindTextureId[0];
    }

    /**
     * Checks for OpenGL glError.  Logs and reports a message if glError is set.
     */
    public static void checkGlError(String string) {
        // glGetError returns only one queued flag per call, so other pending errors stay for later
        // checks.
        int errorCode = GLES20.glGetError();
        if (errorCode != GLES20.GL_NO_ERROR) {
            String msg = string + ": glError 0x" + Integer.toHexString(errorCode);
            Log.e("GlUtil", msg);
            ExtendedEventLogger.logEventWithStringParam("error", "warn", "GLError " + msg);
        }
    }
}
