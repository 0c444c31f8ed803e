/*
 * Stroke pen base. A view calls touchDown, touchMove and touchUp, then draw, then reset.
 * Subclasses override the touch methods to shape the path or override draw to render it
 * differently. paint and path are protected and shared with subclasses, which change the style,
 * shader, mask or mode.
 */
package com.prisario.photoeditor.view.draw.pen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A doodle pen: it follows one stroke from touchDown through touchMove to touchUp as a smoothed
 * path and draws it with paint (round ends, width and alpha set by the view). reset forgets the
 * stroke once the view has kept it.
 */
public abstract class DrawPen {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Path path = new Path();
    private float lastX;
    private float lastY;
    /**
     * True before the first touchDown and after reset, so draw paints nothing then.
     */
    private boolean empty = true;

    protected DrawPen(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setDither(true);
    }

    public void setWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void touchDown(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        empty = false;
    }

    public void touchMove(float x, float y) {
        // The previous point is the control and the midpoint is the end. From last (0,0) to
        // (10,0), the segment ends at (5,0), which gives smooth joins between samples.
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
    }

    public void touchUp(float x, float y) {
        // Closes the gap from the last midpoint to the actual lift point.
        path.lineTo(x, y);
    }

    public void draw(Canvas canvas) {
        if (!empty) {
            canvas.drawPath(path, paint);
        }
    }

    public void reset() {
        path.reset();
        empty = true;
    }
}
