/*
 * A ColorPen whose alpha setter halves the value and whose cap is square instead of round.
 */
package com.prisario.photoeditor.view.draw.pen;

import android.content.Context;
import android.graphics.Paint;

/**
 * A marker: a square-ended stroke in the chosen colour at half the set opacity.
 */
public class HighlightPen extends ColorPen {

    public HighlightPen(Context context) {
        super(context);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    public void setAlpha(int alpha) {
        // Opacity 100 arrives as 255 and becomes 127.
        super.setAlpha(alpha / 2);
    }

    @Override
    public void setColor(int color) {
        // The halved alpha is kept across colour changes, so setColor never undoes the halving.
        int alpha = paint.getAlpha();
        super.setColor(color);
        paint.setAlpha(alpha);
    }
}
