/*
 * Replaces the smoothed path with one straight segment. Every move and the up rebuild the path
 * from the fixed start to the newest point. Subclasses extend the shape by overriding rebuildPath.
 */
package com.prisario.photoeditor.view.draw.pen;

import android.content.Context;

/**
 * A straight line in the chosen colour from where the finger went down to where it is.
 */
public class LinePen extends ColorPen {
    protected float startX;
    protected float startY;
    protected float endX;
    protected float endY;

    public LinePen(Context context) {
        super(context);
    }

    @Override
    public void touchDown(float x, float y) {
        // The base call sets the pen as non-empty, so a tap still draws. The path holds only the
        // start point until the first move.
        super.touchDown(x, y);
        startX = endX = x;
        startY = endY = y;
    }

    @Override
    public void touchMove(float x, float y) {
        endX = x;
        endY = y;
        rebuildPath();
    }

    @Override
    public void touchUp(float x, float y) {
        // The lift point becomes the final end, built exactly like a move.
        touchMove(x, y);
    }

    protected void rebuildPath() {
        // Clearing first means earlier positions leave no trace, so only the current line remains.
        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
    }
}
