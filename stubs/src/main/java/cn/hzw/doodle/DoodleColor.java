/*
 * Stands in for the colour type of the "Doodle" library by 1993hzw (cn.hzw.doodle), which no
 * registry here serves. Only the members the app uses.
 */
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * What a stroke is painted with: a plain colour, or a bitmap pattern repeated by a shader.
 */
public class DoodleColor {
    private final int color;
    private final Bitmap bitmap;
    private final Matrix matrix;
    private final Shader.TileMode tileX;
    private final Shader.TileMode tileY;
    private int level = 1;

    public DoodleColor(int color) {
        this.color = color;
        this.bitmap = null;
        this.matrix = null;
        this.tileX = null;
        this.tileY = null;
    }

    public DoodleColor(Bitmap bitmap, Matrix matrix, Shader.TileMode tileX, Shader.TileMode tileY) {
        this.color = Color.BLACK;
        this.bitmap = bitmap;
        this.matrix = matrix == null ? new Matrix() : new Matrix(matrix);
        this.tileX = tileX;
        this.tileY = tileY;
    }

    /**
     * The pattern scale: a level of n draws each pattern pixel n times as large.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Sets the paint up to paint with this colour or pattern.
     */
    public void config(Paint paint) {
        if (bitmap == null) {
            paint.setShader(null);
            paint.setColor(color);
            return;
        }
        Matrix shaderMatrix = new Matrix(matrix);
        shaderMatrix.postScale(level, level);
        BitmapShader shader = new BitmapShader(bitmap, tileX, tileY);
        shader.setLocalMatrix(shaderMatrix);
        paint.setColor(Color.BLACK);
        paint.setShader(shader);
    }
}
