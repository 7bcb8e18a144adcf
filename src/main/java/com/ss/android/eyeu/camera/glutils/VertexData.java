package com.ss.android.eyeu.camera.glutils;

/**
 * Vertex positions for drawing a texture over the whole viewport, as a triangle strip.
 */
public class VertexData {
    /**
     * Bottom-left, bottom-right, top-left, top-right in clip space; texture coordinate arrays
     * follow this order.
     */
    public static final float[] FULL_RECT_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };
}
