/*
 * A colour pen whose paint gets a bitmap shader and a blur mask. setSource should be called before
 * strokes that should show the blurred picture; the width setter adds the soft edge.
 */
package com.prisario.photoeditor.view.draw.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Shader;

/**
 * Blurs what lies under the stroke: the stroke is painted, with soft edges, with a copy of the
 * picture shrunk eightfold and stretched back. The picture is handed over with setSource; without
 * one the stroke is a soft smear of the chosen colour.
 */
public class BlurPen extends ColorPen {

    public BlurPen(Context context) {
        super(context);
    }

    public void setSource(Bitmap source) {
        if (source == null) {
            paint.setShader(null);
            return;
        }
        // An 800 x 600 source shrinks to 100 x 75 and is stretched back with filtering, which
        // smears detail. max(1, ...) keeps sources smaller than 8 px valid.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 8), Math.max(1, source.getHeight() / 8), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
        // The shader has no local matrix, so the picture's pixel (0,0) lies at the canvas origin.
        // CLAMP repeats edge pixels beyond the picture.
        paint.setShader(new BitmapShader(blurred, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        // The edge blur radius is half the stroke width. A width of 0 removes the mask.
        paint.setMaskFilter(width > 0 ? new BlurMaskFilter(width / 2, BlurMaskFilter.Blur.NORMAL) : null);
    }
}
