/*
 * Draws a filled circle of one colour, inset so a 2dp white selection ring fits inside the view;
 * selecting shrinks the fill and adds the ring. Every colour or selection change redraws.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round colour swatch; while selected a white ring goes round it.
 */
public class ColorButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 0, fully transparent, so the swatch shows nothing until setColor is called.
     */
    private int color;

    public ColorButton(Context context) {
        this(context, null);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(0xFFFFFFFF);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The drawing depends on the selected state, so a redraw is forced whenever it is set.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the ring's stroke width so the ring is not clipped at the view's edge.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        paint.setColor(color);
        // Selected, the fill shrinks to 70 percent to leave a gap before the ring: a 48 px view
        // with a 2 px stroke gives radius 22, fill 15.4 and ring at 22.
        canvas.drawCircle(cx, cy, isSelected() ? radius * 0.7f : radius, paint);
        if (isSelected()) {
            canvas.drawCircle(cx, cy, radius, ringPaint);
        }
    }
}
