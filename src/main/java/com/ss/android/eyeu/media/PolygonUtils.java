package com.ss.android.eyeu.media;

import android.graphics.PointF;
import android.support.v4.util.Pair;

/**
 * Geometry on polygons given as flat point arrays {x0, y0, x1, y1, ...}.
 */
public class PolygonUtils {

    /**
     * Even-odd ray test; points on an edge may count either way.
     */
    public static boolean isInside(float x, float y, float[] polygon) {
        boolean inside = false;
        // A trailing odd value is ignored. An empty array is never inside.
        int n = polygon.length / 2;
        // j trails i, so every edge is tested, including the one from the last point back to the
        // first.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = polygon[2 * i], yi = polygon[2 * i + 1];
            float xj = polygon[2 * j], yj = polygon[2 * j + 1];
            // The y test skips horizontal edges, so yj - yi is never 0 here. x is compared with
            // where the edge crosses the line y.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * The edge whose segment lies closest to the point, as its two end points.
     */
    public static Pair<PointF, PointF> nearestEdge(float x, float y, float[] polygon) {
        // An empty polygon gives null.
        int n = polygon.length / 2;
        Pair<PointF, PointF> nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float x1 = polygon[2 * i], y1 = polygon[2 * i + 1];
            float x2 = polygon[2 * j], y2 = polygon[2 * j + 1];
            PointF p = projectPoint(x1, y1, x2, y2, x, y);
            // Distance is measured to the foot on the line through the edge. An edge whose ends
            // coincide falls back to its end point.
            float d = Float.isNaN(p.x) ? distance(x, y, x1, y1) : distance(x, y, p.x, p.y);
            // Because the test is strict, the first of two equally close edges is kept.
            if (d < best) {
                best = d;
                nearest = new Pair<>(new PointF(x1, y1), new PointF(x2, y2));
            }
        }
        return nearest;
    }

    /**
     * The foot of the perpendicular from (px, py) on the line through the two points; NaN when
     * they coincide.
     */
    public static PointF projectPoint(float x1, float y1, float x2, float y2, float px, float py) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // t is 0 at the first point and 1 at the second. For (0,0)-(2,0) and point (1,5): t = 2/4
        // = 0.5, giving (1,0). Coinciding points give 0/0, which is NaN.
        float t = ((px - x1) * dx + (py - y1) * dy) / (dx * dx + dy * dy);
        return new PointF(x1 + t * dx, y1 + t * dy);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        // hypot avoids overflow in the squared terms.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
