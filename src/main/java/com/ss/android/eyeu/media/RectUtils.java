/*
 * Converts between RectF and flat corner arrays laid out as x0, y0, x1, y1 and so on, in the order
 * top-left, top-right, bottom-right, bottom-left. Also measures two edges of such an array and
 * builds its bounding box.
 */
package com.ss.android.eyeu.media;

import android.graphics.RectF;

public class RectUtils {
    public static float[] toCornerPoints(RectF rect) {
        float[] coords = {
                rect.left, rect.top,
                rect.right, rect.top,
                rect.right, rect.bottom,
                rect.left, rect.bottom
        };

        return coords;
    }

    /**
     * Returns the lengths of the edges from corner 0 to 1 and from 1 to 2. For a 0,0,4,3 rect this
     * gives 4 and 3; the distances also hold for rotated quads.
     */
    public static float[] edgeLengths(float[] coords) {
        /* coords = [x0, y0, x1, y1, x2, y2, x3, y3] */
        float[] lengths = {
                (float) Math.sqrt(Math.pow(coords[0] - coords[2], 2.0) + Math.pow(coords[1] - coords[3], 2.0)),
                (float) Math.sqrt(Math.pow(coords[2] - coords[4], 2.0) + Math.pow(coords[3] - coords[5], 2.0))
        };

        return lengths;
    }

    public static float[] center(RectF rect) {
        float[] coords = {rect.centerX(), rect.centerY()};
        return coords;
    }

    public static RectF boundingRect(float[] coords) {
        // Starting from inverted infinities lets the first point set all four sides. An empty
        // array leaves infinite bounds.
        RectF bounds = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

        // i steps over the y indices and reads each pair as i-1 and i; a trailing odd value is
        // ignored.
        for (int i = 1; i < coords.length; i += 2) {
            float x = coords[i - 1];
            float y = coords[i];

            bounds.left = x < bounds.left ? x : bounds.left;
            bounds.top = y < bounds.top ? y : bounds.top;
            bounds.right = x > bounds.right ? x : bounds.right;
            bounds.bottom = y > bounds.bottom ? y : bounds.bottom;
        }

        bounds.sort();
        return bounds;
    }

    public static void copyRect(RectF source, RectF dest) {
        dest.left = source.left;
        dest.right = source.right;
        dest.top = source.top;
        dest.bottom = source.bottom;
    }
}
