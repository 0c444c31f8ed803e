/*
 * A stroke pen with the CLEAR mode.
 */
package com.prisario.photoeditor.view.draw.pen;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The eraser the doodle panels switch to: it clears what was drawn where it strokes. DrawView
 * draws it on the strokes' own layer, so the photo below stays.
 */
public class DefaultDrawPen extends DrawPen {

    public DefaultDrawPen(Context context) {
        super(context);
        // CLEAR makes covered pixels fully transparent whatever the paint's colour or alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
}
