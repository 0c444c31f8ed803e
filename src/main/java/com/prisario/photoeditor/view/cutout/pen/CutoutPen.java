/*
 * Adapts the doodle pen to the cutout tool. It renames touchDown, touchMove and touchUp as onDown,
 * onMove and onUp, and it maps pen size to stroke width. Subclasses supply the transfer mode. A
 * caller sets size and hardness, then feeds one down, the moves and one up, then draws the path.
 */
package com.prisario.photoeditor.view.cutout.pen;

import android.content.Context;
import android.graphics.BlurMaskFilter;

import com.prisario.photoeditor.view.draw.pen.DrawPen;

/**
 * A stroke of a CutoutView: the doodle pen's smoothed path from down through the moves to up,
 * drawn with a round pen of penSize and edges softened by hardness (a blur radius in pixels, none
 * at 0). What the stroke does to the picture is the subclass's paint.
 */
public abstract class CutoutPen extends DrawPen {

    protected CutoutPen(Context context) {
        super(context);
        // The colour is opaque white so that the stroke's alpha comes only from its coverage and
        // the blur mask, not from any hue.
        paint.setColor(0xFFFFFFFF);
    }

    public void setPenSize(float size) {
        setWidth(size);
    }

    public void setHardness(float hardness) {
        // Passing null removes an earlier blur, so setting hardness back to 0 gives hard edges
        // again.
        paint.setMaskFilter(hardness > 0 ? new BlurMaskFilter(hardness, BlurMaskFilter.Blur.NORMAL) : null);
    }

    public void onDown(float x, float y) {
        touchDown(x, y);
    }

    public void onMove(float x, float y) {
        touchMove(x, y);
    }

    public void onUp(float x, float y) {
        touchUp(x, y);
    }
}
