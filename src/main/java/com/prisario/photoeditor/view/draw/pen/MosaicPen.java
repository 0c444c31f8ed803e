/*
 * A ColorPen whose shader is either a blocky copy of a source picture or a repeating two-colour
 * checker. The checker flag records which one is active. setSource and setColor update the shader,
 * so calls can come in any order. Without a source the colour only tints the checker.
 */
package com.prisario.photoeditor.view.draw.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Pixelates what lies under the stroke: the stroke is painted with a copy of the picture shrunk
 * to one pixel per tile and stretched back. The picture is handed over with setSource; without one
 * the stroke shows a checkered tile pattern in the chosen colour.
 */
public class MosaicPen extends ColorPen {
    /**
     * Size of one mosaic block in pixels, and half the side of the checker pattern.
     */
    private static final int TILE = 16;
    private boolean checker;

    public MosaicPen(Context context) {
        super(context);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // Starts with a grey checker until a source or colour arrives.
        useChecker(0xFF808080);
    }

    public void setSource(Bitmap source) {
        if (source == null) {
            // A null source falls back to the checker in the current paint colour.
            useChecker(paint.getColor());
            return;
        }
        // An 800 x 600 source becomes 50 x 37, since 600 / 16 truncates. Blocks come out about 16
        // px wide and slightly taller.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / TILE),
                Math.max(1, source.getHeight() / TILE), false);
        // Scaling back without filtering keeps hard edges, so each small pixel becomes a solid
        // block.
        Bitmap tiles = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), false);
        paint.setShader(new BitmapShader(tiles, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        checker = false;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // With a source in use the picture shader stays, and a colour change affects nothing
        // visible.
        if (checker) {
            useChecker(color);
        }
    }

    private void useChecker(int color) {
        // A 32 x 32 tile: the top-left and bottom-right squares use the colour, and the other two
        // are white. REPEAT spreads it over the stroke.
        Bitmap pattern = Bitmap.createBitmap(TILE * 2, TILE * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pattern);
        Paint fill = new Paint();
        fill.setColor(color);
        canvas.drawRect(0, 0, TILE, TILE, fill);
        canvas.drawRect(TILE, TILE, TILE * 2, TILE * 2, fill);
        fill.setColor(0xFFFFFFFF);
        canvas.drawRect(TILE, 0, TILE * 2, TILE, fill);
        canvas.drawRect(0, TILE, TILE, TILE * 2, fill);
        paint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        checker = true;
    }
}
