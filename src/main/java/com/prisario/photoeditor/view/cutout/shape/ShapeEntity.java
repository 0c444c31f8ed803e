/*
 * Holds one outline in fixed 0..100 coordinates. It returns a fresh path that is mapped into
 * whatever rectangle a caller gives.
 */
package com.prisario.photoeditor.view.cutout.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * One cut-out shape: an outline drawn in a 100 x 100 box, scaled into any bounds.
 */
public class ShapeEntity {
    static final float SIZE = 100f;

    private final Path outline;

    ShapeEntity(Path outline) {
        this.outline = outline;
    }

    /**
     * The outline stretched over bounds.
     */
    public Path getPath(RectF bounds) {
        Matrix matrix = new Matrix();
        // FILL scales x and y separately, so bounds of 200 x 100 turn the circle into an ellipse
        // of that size.
        matrix.setRectToRect(new RectF(0, 0, SIZE, SIZE), bounds, Matrix.ScaleToFit.FILL);
        Path path = new Path();
        // The result goes into a new path, so the stored outline is never changed and one entity
        // can serve any number of bounds.
        outline.transform(matrix, path);
        return path;
    }
}
