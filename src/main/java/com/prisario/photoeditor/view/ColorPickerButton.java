/*
 * Draws a white ring that is filled with the picked colour once one is set; a transparent colour
 * means nothing picked and leaves only the ring. setPickerColor redraws straight away.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The button that opens the colour picker: a ring, filled with the picked colour once there is one
 * (transparent for none).
 */
public class ColorPickerButton extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pickerColor = Color.TRANSPARENT;

    public ColorPickerButton(Context context) {
        this(context, null);
    }

    public ColorPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(0xFFFFFFFF);
    }

    public void setPickerColor(int color) {
        pickerColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the 3dp stroke width so the ring stays inside the view.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        // Only the exact value Color.TRANSPARENT (0) skips the fill; any other colour, even one
        // with zero alpha, is drawn.
        if (pickerColor != Color.TRANSPARENT) {
            fillPaint.setColor(pickerColor);
            canvas.drawCircle(cx, cy, radius, fillPaint);
        }
        // Drawn after the fill so the ring stays on top of it.
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }
}
