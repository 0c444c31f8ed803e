/*
 * Draws a checkerboard behind its children so the transparent parts of a cut-out show through. The
 * board is painted in onDraw, which a FrameLayout only calls after setWillNotDraw(false), and the
 * children draw over it afterwards. Both toggles store a flag and invalidate, and onDraw reads the
 * flags to choose the colours or to skip the board.
 */
package com.prisario.photoeditor.view.cutout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a cut-out picture over a checkerboard, so its transparent parts show. switchBackground
 * flips between a light and a dark board; setHideBackground(true) leaves the board out.
 */
public class AlphaFrameLayout extends FrameLayout {
    private final Paint paint = new Paint();
    private final float cell;
    private boolean hideBackground;
    private boolean backgroundSwitched;

    public AlphaFrameLayout(Context context) {
        this(context, null);
    }

    public AlphaFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each checker square is 8dp on a side.
        cell = 8 * context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    public void setHideBackground(boolean hideBackground) {
        this.hideBackground = hideBackground;
        invalidate();
    }

    public void switchBackground() {
        backgroundSwitched = !backgroundSwitched;
        invalidate();
    }

    public boolean isBackgroundSwitched() {
        return backgroundSwitched;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hideBackground) {
            return;
        }
        int light = backgroundSwitched ? 0xFF555555 : 0xFFFFFFFF;
        int dark = backgroundSwitched ? 0xFF333333 : 0xFFDDDDDD;
        // A row or column is drawn while its start lies inside the view, so the last squares may
        // run past the edge. Squares where row + col is even take the light colour.
        for (int row = 0; row * cell < getHeight(); row++) {
            for (int col = 0; col * cell < getWidth(); col++) {
                paint.setColor((row + col) % 2 == 0 ? light : dark);
                canvas.drawRect(col * cell, row * cell, (col + 1) * cell, (row + 1) * cell, paint);
            }
        }
    }
}
