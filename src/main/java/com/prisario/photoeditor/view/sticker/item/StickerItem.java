/*
 * Base for every sticker: subclasses give a size and draw in their own coordinates, and matrix
 * maps those onto the view. draw applies matrix around drawContent, and the geometry getters map
 * the content box through the same matrix, so hit tests, bounds, scale and angle always follow the
 * current placement.
 */
package com.prisario.photoeditor.view.sticker.item;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One sticker on a StickerView: its content (width x height in its own coordinates) is placed on
 * the view by matrix, which holds the move, scale and rotation. alpha is 0..255. source tells
 * where the sticker came from (0 the user's photo or text, 1 the sticker shop).
 */
public abstract class StickerItem {
    protected final Matrix matrix = new Matrix();
    protected int alpha = 255;
    protected final int source;
    /**
     * Scratch buffer shared by getCurrentScale and getCurrentAngle.
     */
    private final float[] values = new float[9];

    protected StickerItem(int source) {
        this.source = source;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the content in its own coordinates; the canvas is already transformed by matrix. */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        canvas.save();
        // concat adds the sticker's placement to the transform the view has already set, and
        // restore removes it again for the next sticker.
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getSource() {
        return source;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /** Centre of the sticker on the view. */
    public PointF getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** The four corners on the view: top-left, top-right, bottom-left, bottom-right. */
    public float[] getMappedCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /**
     * mapRect gives the axis-aligned box around the mapped corners, so a rotated sticker's bound
     * is larger than its content.
     */
    public RectF getMappedBound() {
        RectF bound = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bound);
        return bound;
    }

    public float getCurrentScale() {
        matrix.getValues(values);
        // Length of the mapped x axis: at 90 degrees and scale 2, MSCALE_X is 0 and MSKEW_Y is 2,
        // giving 2; with skew or unequal scales it reports the x axis only.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /** Rotation in degrees, -180..180. */
    public float getCurrentAngle() {
        matrix.getValues(values);
        // At that same placement, atan2(2, 0) gives 90.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    /** Whether the view point (x, y) falls on the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix with zero scale has no inverse, so such a sticker is never hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Points exactly on the edges count as inside.
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
