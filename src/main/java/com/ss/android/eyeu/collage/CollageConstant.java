package com.ss.android.eyeu.collage;

/**
 * Constants of the collage maker.
 */
public class CollageConstant {

    /**
     * Aspect ratio of the collage: 1:1 or 3:4 (width:height).
     */
    public enum RatioType {
        /**
         * Views test for oneToOne and treat every other value as 3:4.
         */
        oneToOne,
        threeToFour
    }
}
