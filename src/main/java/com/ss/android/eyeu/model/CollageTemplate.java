package com.ss.android.eyeu.model;

/**
 * One collage layout, read by Gson from the template assets. Each cell is {left, top, right, bottom}
 * as fractions of the collage size; the n-th photo fills the n-th cell.
 */
public class CollageTemplate {

    /**
     * For example, {0, 0, 0.5f, 1} is the left half of the collage.
     */
    public float[][] cells;
}
