// Stand-in for the native scene classifier (com.bytedance.cv.cvlibrary.SceneClassfication): it sees
// no scene unless a test's own call to report() names the label indexes the next frames hold.
package com.bytedance.cv.cvlibrary;

public class SceneClassfication {
    private static SceneClassfication instance;

    private int[] reportedLabels = new int[0];

    public static synchronized SceneClassfication instance() {
        if (instance == null) {
            instance = new SceneClassfication();
        }
        return instance;
    }

    public static synchronized void safeRelease() {
        instance = null;
    }

    /** Label indexes (into the caller's label order) reported from now on. */
    public void report(int... labelIndexes) {
        reportedLabels = labelIndexes.clone();
    }

    /**
     * Sets labels[i] to 1 for each reported label; returns 0 on success.
     */
    public int nativeSceneClassfication(byte[] rgba, int height, int width, int channels, int[] labels) {
        if (rgba == null || labels == null) {
            return -1;
        }
        for (int index : reportedLabels) {
            if (index >= 0 && index < labels.length) {
                labels[index] = 1;
            }
        }
        return 0;
    }
}
