/*
 * Base for pens with a settable colour. It separates colour from opacity so that the view can set
 * them independently, in either order.
 */
package com.prisario.photoeditor.view.draw.pen;

import android.content.Context;

/**
 * A pen that paints in a chosen colour; its alpha stays as set by setAlpha.
 */
public abstract class ColorPen extends DrawPen {

    protected ColorPen(Context context) {
        super(context);
    }

    public void setColor(int color) {
        // Paint.setColor also replaces alpha with the colour's own alpha, so the alpha is saved
        // and put back.
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(alpha);
    }
}
