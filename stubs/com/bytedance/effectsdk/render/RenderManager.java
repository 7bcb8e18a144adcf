// Stand-in for the effect SDK's native renderer (com.bytedance.effectsdk.render.RenderManager): no
// native engine exists here, so it keeps the effects it is given in public fields and renders nothing.
// Its licence check at init always refuses, as there is no licence key; process() then reports no
// output and the camera shows its unprocessed frame.
package com.bytedance.effectsdk.render;

import android.content.Context;

public class RenderManager implements IRenderInterface {

    /** The licence check failed. */
    public static final int ERROR_LICENCE = -1;

    public enum Rotation {
        CLOCKWISE_ROTATE_0, CLOCKWISE_ROTATE_90, CLOCKWISE_ROTATE_180, CLOCKWISE_ROTATE_270
    }

    public interface SensetimeCreateListener {
        void onCreated(int ret, String actionCode);
    }

    public interface OnRefreshFaceDataListener {
        void onRefreshFaceData(int count, int[] facePoints);
    }

    private static OnRefreshFaceDataListener faceDataListener;

    public boolean initialized;
    public int faceDetectModel;
    public float[] deviceRotation;
    public String beautyDir = "";
    public float beautySmooth;
    public float beautyWhite;
    public String stickerDir = "";
    public String filterDir = "";
    public float filterIntensity;
    public String reshapeDir = "";
    public float[] reshapeParameters;

    public static void setOnRefreshFaceDataListener(OnRefreshFaceDataListener listener) {
        faceDataListener = listener;
    }

    @Override
    public boolean init(Context context, String modelDir, String licence, String faceModel, String device,
                        String actionCode, int mode, SensetimeCreateListener listener) {
        initialized = false;
        if (listener != null) {
            listener.onCreated(ERROR_LICENCE, null);
        }
        return false;
    }

    @Override
    public void setFaceDetectModel(int model) {
        faceDetectModel = model;
    }

    @Override
    public boolean process(int srcTexture, int dstTexture, int width, int height, Rotation rotation) {
        return initialized;
    }

    @Override
    public void setDeviceRotation(float[] rotation) {
        deviceRotation = rotation;
    }

    @Override
    public void setFaceBeauty(String dir, float smooth, float white) {
        beautyDir = dir;
        beautySmooth = smooth;
        beautyWhite = white;
    }

    @Override
    public void switchSticker(String dir) {
        stickerDir = dir;
    }

    @Override
    public void setFilter(String dir, float intensity) {
        filterDir = dir;
        filterIntensity = intensity;
    }

    @Override
    public void setReshape(String dir) {
        reshapeDir = dir;
    }

    @Override
    public void setReshapeParameter(float[] values) {
        reshapeParameters = values.clone();
    }

    @Override
    public void release() {
        initialized = false;
    }
}
