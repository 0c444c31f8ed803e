/*
 * Draws a dark dot that is opaque for type 1 and half transparent for any other type, and adds a
 * blue ring while select is true. Both setters redraw, and all sizes follow the smaller half side
 * of the view.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Icon of one pen option: type 1 a filled dot (the pen's size), type 0 a half-transparent dot
 * (its opacity), ringed while selected.
 */
public class PenParamsIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int type;
    private boolean select;

    public PenParamsIconView(Context context) {
        this(context, null);
    }

    public PenParamsIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setSelect(boolean select) {
        this.select = select;
        invalidate();
    }

    public boolean isSelect() {
        return select;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // The same paint is switched to stroke for the ring, so fill style and colour are set
        // again on every draw.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(type == 1 ? 0xFF333333 : 0x80333333);
        // Example: a 40 px view gives radius 20, a dot of radius 12 and a ring at 18 with a 2 px
        // stroke, so the ring spans 17 to 19 and stays inside.
        canvas.drawCircle(cx, cy, radius * 0.6f, paint);
        if (select) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.1f);
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(cx, cy, radius * 0.9f, paint);
        }
    }
}
