/*
 * Opaque white paint with the DST_OUT mode removes the picture where it strokes, and partially
 * removes it where the blurred edge is faint.
 */
package com.prisario.photoeditor.view.cutout.pen;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Cuts away: where it strokes, the picture becomes transparent.
 */
public class BrushPen extends CutoutPen {

    public BrushPen(Context context) {
        super(context);
        // DST_OUT keeps the destination scaled by one minus the stroke's alpha, so the opaque core
        // clears fully and a soft edge from setHardness fades out gradually.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }
}
