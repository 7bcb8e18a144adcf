package com.ss.android.eyeu.camera;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.ss.android.eyeu.camera.glutils.GlUtil;
import com.ss.android.eyeu.camera.glutils.VertexData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the camera's external texture upright (and mirrored for the front camera) into a 2D
 * texture of the preview size, shows a 2D texture on screen and reads pixels back. The 2D texture
 * holds the image top row first, so read-back rows come out top-down. GL thread only.
 */
public class CameraDrawer {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    // bottom-left, bottom-right, top-left, top-right, in the order of VertexData.FULL_RECT_COORDS
    private static final float[] SCREEN_TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final FloatBuffer vertexBuffer = floatBuffer(VertexData.FULL_RECT_COORDS);
    private final FloatBuffer screenTexBuffer = floatBuffer(SCREEN_TEX_COORDS);
    /**
     * Texture coordinates in the vertex order of FULL_RECT_COORDS. This starting value maps the
     * image unturned and unmirrored; setCameraOrientation replaces it.
     */
    private FloatBuffer cameraTexBuffer = floatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    private int oesProgram;
    private int screenProgram;
    private int[] frameBuffers;
    private int[] frameTextures;
    private int width;
    private int height;

    /**
     * Releases any earlier buffers and programs first, so calling it again with a new size
     * replaces them. Frame buffer 0 keeps the preview-sized texture; frame buffer 1 is attached to
     * whatever texture readPixels reads. Needs a current GL context.
     */
    public void initFrameBuffer(int width, int height) {
        release();
        this.width = width;
        this.height = height;
        oesProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_OES);
        screenProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
        frameBuffers = new int[2];
        frameTextures = new int[1];
        GLES20.glGenFramebuffers(2, frameBuffers, 0);
        GlUtil.createTexture(width, height, frameTextures, GLES20.GL_TEXTURE_2D);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameTextures[0], 0);
        // Unbinding lets later draws reach the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * The renderer sets the viewport to the image size before drawing, so the quad fills it.
     */
    public void setDisplaySize(int viewWidth, int viewHeight, int imageWidth, int imageHeight) {
    }

    /**
     * Turns the sensor image by its mounting angle, mirrors the front camera like a mirror, and
     * flips it so the frame buffer holds the top row first.
     */
    public void setCameraOrientation(int degrees, boolean front) {
        // Each corner is turned about the centre of the unit square. For 90 degrees, corner (0,0)
        // gives s = t = -0.5, cos 0 and sin 1, so x = 0.5 + 0.5 = 1 and y = 0.5 - 0.5 = 0, giving
        // (1,0). Rounding clears the tiny error of cos(90°), so corners stay exactly 0 or 1 for
        // multiples of 90.
        float[] coords = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
        double angle = Math.toRadians(degrees);
        for (int i = 0; i < coords.length; i += 2) {
            float s = coords[i] - 0.5f;
            float t = coords[i + 1] - 0.5f;
            coords[i] = Math.round(0.5 + s * Math.cos(angle) - t * Math.sin(angle));
            coords[i + 1] = Math.round(0.5 + s * Math.sin(angle) + t * Math.cos(angle));
            if (front) {
                // The mirror comes after the turn, so it flips the texture's s axis of the turned
                // image.
                coords[i] = 1f - coords[i];
            }
        }
        // flip vertically: the row order of the buffer is the reverse of GL's
        float[] flipped = {coords[4], coords[5], coords[6], coords[7], coords[0], coords[1], coords[2], coords[3]};
        cameraTexBuffer = floatBuffer(flipped);
    }

    /**
     * Draws the camera texture into the frame buffer texture and returns it; with a buffer, also
     * reads the whole frame into it as RGBA.
     */
    public int drawToTexture(int oesTexture, ByteBuffer rgbaOut) {
        // Before initFrameBuffer or after release there is no frame buffer: the camera texture is
        // returned as is and rgbaOut is left untouched.
        if (frameBuffers == null) {
            return oesTexture;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glViewport(0, 0, width, height);
        draw(oesProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture, cameraTexBuffer);
        if (rgbaOut != null) {
            // glReadPixels writes from the buffer's position, so it is rewound. It must hold width
            // * height * 4 bytes, e.g. 3,686,400 for 1280 x 720.
            rgbaOut.rewind();
            // Frame buffer 0 is still bound, so this reads the frame just drawn.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgbaOut);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameTextures[0];
    }

    /**
     * Draws into the viewport that is currently set.
     */
    public void drawToScreen(int texture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        draw(screenProgram, GLES20.GL_TEXTURE_2D, texture, screenTexBuffer);
    }

    /**
     * Reads the centred readWidth x readHeight part of a preview-sized texture, top row first.
     */
    public void readPixels(int readWidth, int readHeight, int texture, ByteBuffer out) {
        if (frameBuffers == null) {
            return;
        }
        // Frame buffer 1 is reattached on every call, so any texture can be read without
        // disturbing frame buffer 0.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[1]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        // The offsets centre the read area. A 1280 x 720 preview read at 720 x 720 starts at x
        // 280, y 0. Odd differences round down. out must hold readWidth * readHeight * 4 bytes.
        GLES20.glReadPixels((width - readWidth) / 2, (height - readHeight) / 2, readWidth, readHeight,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, out);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Must run with the context that created these objects. A second call does nothing.
     */
    public void release() {
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(2, frameBuffers, 0);
            GLES20.glDeleteTextures(1, frameTextures, 0);
            GLES20.glDeleteProgram(oesProgram);
            GLES20.glDeleteProgram(screenProgram);
            frameBuffers = null;
            frameTextures = null;
        }
    }

    /**
     * Locations are looked up on each call because both programs share this path.
     */
    private void draw(int program, int target, int texture, FloatBuffer texCoords) {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        // The sampler reads unit 0, the unit made active above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(target, 0);
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * GL reads vertex data from direct memory in the device's byte order, 4 bytes per float.
     * Position 0 makes it read from the first value.
     */
    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
