// Stand-in for the native face-attribute library (org.facealign.FaceSDK): it finds no face unless a
// test's own call to report() says what the next frames hold.
package org.facealign;

public class FaceSDK {
    private static final FaceSDK INSTANCE = new FaceSDK();

    private boolean hasFace;
    private float age;
    private float beauty;
    private int gender;
    private int expression;

    public static FaceSDK getInstance() {
        return INSTANCE;
    }

    /** Faces reported from now on; gender 0 is female. */
    public void report(float age, float beauty, int gender, int expression) {
        this.hasFace = true;
        this.age = age;
        this.beauty = beauty;
        this.gender = gender;
        this.expression = expression;
    }

    public void reportNone() {
        hasFace = false;
    }

    public boolean detectFaceAttributes(byte[] rgba, int width, int height, float[] age, float[] beauty,
                                        int[] gender, int[] expression) {
        if (!hasFace || rgba == null) {
            return false;
        }
        age[0] = this.age;
        beauty[0] = this.beauty;
        gender[0] = this.gender;
        expression[0] = this.expression;
        return true;
    }

    public boolean detectFace(byte[] rgba, int width, int height, float[] age, float[] beauty,
                              int[] gender, int[] expression) {
        return detectFaceAttributes(rgba, width, height, age, beauty, gender, expression);
    }
}
