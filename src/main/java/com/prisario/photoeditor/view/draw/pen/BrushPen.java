/*
 * A ColorPen with a softer edge than BlurPen, a quarter of the width. It also stores the BrushItem
 * a panel chose, which drawing never reads.
 */
package com.prisario.photoeditor.view.draw.pen;

import com.prisario.photoeditor.view.draw.BrushItem;

import android.content.Context;
import android.graphics.BlurMaskFilter;

/**
 * The wide brush, drawn in the configured brush width without zoom compensation: a soft-edged
 * stroke of the chosen colour. (The downloadable brush textures the panels offer are not part of
 * it.)
 */
public class BrushPen extends ColorPen {

    private BrushItem brushItem;

    public BrushPen(Context context) {
        super(context);
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        // A width of 40 gives a 10 px blur radius; a width of 0 drops the mask.
        paint.setMaskFilter(width > 0 ? new BlurMaskFilter(width / 4, BlurMaskFilter.Blur.NORMAL) : null);
    }

    /** The brush chosen in the panel (kept for the panel's selection). */
    public BrushItem getBrushItem() {
        return brushItem;
    }

    public void setBrushItem(BrushItem brushItem) {
        this.brushItem = brushItem;
    }
}
