package com.prisario.photoeditor.view.cutout.pen;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A stroke of a CutoutView: a smoothed path from down through the moves to up, drawn with a round
 * pen of penSize and edges softened by hardness (a blur radius in pixels, none at 0). What the
 * stroke does to the picture is the subclass's paint.
 */
public abstract class CutoutPen {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float lastX;
    private float lastY;
    private boolean empty = true;

    protected CutoutPen(Context context) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(0xFFFFFFFF);
    }

    public void setPenSize(float size) {
        paint.setStrokeWidth(size);
    }

    public void setHardness(float hardness) {
        paint.setMaskFilter(hardness > 0 ? new BlurMaskFilter(hardness, BlurMaskFilter.Blur.NORMAL) : null);
    }

    public void onDown(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        empty = false;
    }

    public void onMove(float x, float y) {
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
    }

    public void onUp(float x, float y) {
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
