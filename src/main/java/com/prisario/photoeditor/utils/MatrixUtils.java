package com.prisario.photoeditor.utils;

import android.graphics.Matrix;

/**
 * Small Matrix helpers of the editing views. A matrix here holds uniform scale and translation
 * (no rotation), so getScale is the X scale.
 */
public final class MatrixUtils {
    private static final float[] VALUES = new float[9];

    private MatrixUtils() {
    }

    private static float value(Matrix matrix, int index) {
        synchronized (VALUES) {
            matrix.getValues(VALUES);
            return VALUES[index];
        }
    }

    public static float getScale(Matrix matrix) {
        return value(matrix, Matrix.MSCALE_X);
    }

    public static float getTranslateX(Matrix matrix) {
        return value(matrix, Matrix.MTRANS_X);
    }

    public static float getTranslateY(Matrix matrix) {
        return value(matrix, Matrix.MTRANS_Y);
    }

    /** Sets inverse to the inverse of matrix; leaves it unchanged when matrix cannot be inverted. */
    public static void invert(Matrix matrix, Matrix inverse) {
        matrix.invert(inverse);
    }

    /** Maps the points (x0, y0, x1, y1, ...) through matrix, in place. */
    public static void mapPoints(Matrix matrix, float[] points) {
        matrix.mapPoints(points);
    }
}
