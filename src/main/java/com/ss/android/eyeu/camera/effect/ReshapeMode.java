/*
 * Keeps a 20-slot array of face-reshape strengths, all starting at 0, and copies each feature
 * level into a fixed set of slots. Slim fills eight slots, mouth five, nose three, and eye and jaw
 * two each. Together these cover all 20 indices, and each index belongs to exactly one feature.
 */
package com.ss.android.eyeu.camera.effect;

import android.util.Log;

import java.util.Arrays;

public class ReshapeMode {

    private static final String TAG = ReshapeMode.class.getSimpleName();

    private float[] values;

    public ReshapeMode() {
        values = new float[20];
        for (int i =0; i < values.length; i++) {
            values[i] = 0.0f;
        }
        Log.e("TAG","ReshapeMode init value " + Arrays.toString(values));
    }

    public void setSlimLevel(float slimLevel) {
        if (values != null) {
            values[2] = slimLevel;
            values[4] = slimLevel;
            values[5] = slimLevel;
            values[6] = slimLevel;
            values[10] = slimLevel;
            values[12] = slimLevel;
            values[15] = slimLevel;
            values[18] = slimLevel;
        }
    }

    public void setJawLevel(float jawLevel) {
       if (values != null) {
           values[14] = jawLevel;
           values[19] = jawLevel;
       }
    }

    public void setEyeLevel(float eyeLevel) {
       if (values != null) {
           values[1] = eyeLevel;
           values[11] = eyeLevel;
       }
    }

    public void setNoseLevel(float noseLevel) {
        if (values != null) {
            values[3] = noseLevel;
            values[8] = noseLevel;
            values[17] = noseLevel;
        }
    }

    public void setMouthLevel(float mouthLevel) {
        if (values != null) {
            values[0] = mouthLevel;
            values[7] = mouthLevel;
            values[9] = mouthLevel;
            values[13] = mouthLevel;
            values[16] = mouthLevel;
        }
    }

    /**
     * Returns the internal array rather than a copy, so later setter calls show up in any array
     * already fetched.
     */
    public float[] getValues() {
        return values;
    }

    /**
     * Builds a new all-zero 20-slot array that is independent of this instance's values.
     */
    public float[] createEmptyValues () {
        float[] resMap = new float[20];
        for (int i = 0;  i < resMap.length; i++) {
            resMap[i] = 0.0f;
        }
        return resMap;
    }



}
