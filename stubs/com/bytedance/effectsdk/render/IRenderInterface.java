// Stand-in for the effect SDK's render interface (com.bytedance.effectsdk.render): the calls the camera makes.
package com.bytedance.effectsdk.render;

import android.content.Context;

public interface IRenderInterface {
    boolean init(Context context, String modelDir, String licence, String faceModel, String device,
                 String actionCode, int mode, RenderManager.SensetimeCreateListener listener);

    void setFaceDetectModel(int model);

    boolean process(int srcTexture, int dstTexture, int width, int height, RenderManager.Rotation rotation);

    void setDeviceRotation(float[] rotation);

    void setFaceBeauty(String dir, float smooth, float white);

    void switchSticker(String dir);

    void setFilter(String dir, float intensity);

    void setReshape(String dir);

    void setReshapeParameter(float[] values);

    void release();
}
