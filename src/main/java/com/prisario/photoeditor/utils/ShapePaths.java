/*
 * Builds a Path for a collage cell from a shape type and its bounds, so a caller can clip or draw
 * to that outline. Each call returns a new Path, so the caller owns it. The Context parameter is
 * not read by the shown code.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Outlines of the collage shapes by type, fitted to the given bounds.
 */
public final class ShapePaths {
    public static final int RECT = 0;
    public static final int OVAL = 1;
    public static final int DIAMOND = 2;
    public static final int TRIANGLE = 3;

    private ShapePaths() {
    }

    /**
     * An unknown type gives the rectangle; radius rounds the rectangle's corners only.
     */
    public static Path createPath(Context context, int type, RectF bounds, float radius) {
        // Every outline is made to touch the edges of bounds, so a cell of any aspect ratio gets a
        // stretched shape that fills it.
        Path path = new Path();
        switch (type) {
            case OVAL:
                path.addOval(bounds, Path.Direction.CW);
                break;
            case DIAMOND:
                // The diamond joins the midpoints of the four edges clockwise from the top. For
                // bounds (0, 0, 100, 60) the corners are (50, 0), (100, 30), (50, 60) and (0, 30).
                path.moveTo(bounds.centerX(), bounds.top);
                path.lineTo(bounds.right, bounds.centerY());
                path.lineTo(bounds.centerX(), bounds.bottom);
                path.lineTo(bounds.left, bounds.centerY());
                path.close();
                break;
            case TRIANGLE:
                // The triangle has its apex at the top centre and its base along the whole bottom
                // edge.
                path.moveTo(bounds.centerX(), bounds.top);
                path.lineTo(bounds.right, bounds.bottom);
                path.lineTo(bounds.left, bounds.bottom);
                path.close();
                break;
            default:
                // RECT and any unmatched type land here. A radius of 0 gives sharp corners.
                path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
                break;
        }
        return path;
    }
}
