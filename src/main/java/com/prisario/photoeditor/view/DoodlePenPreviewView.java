/*
 * Draws a translucent white dot as wide as the pen stroke, outlined by a 1dp dark ring so it shows
 * on both light and dark backgrounds. setPaintStrokeWidth sets the size and redraws.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows how wide the pen is while its size is being chosen: a dot as wide as the stroke, ringed
 * so it shows on light and dark pictures alike.
 */
public class DoodlePenPreviewView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 0, so both circles have zero radius until a width is set.
     */
    private float strokeWidth;

    public DoodlePenPreviewView(Context context) {
        this(context, null);
    }

    public DoodlePenPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(0x99FFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(0xFF333333);
    }

    public void setPaintStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke width is a diameter, so a 40 px pen draws a dot of radius 20 px.
        float radius = strokeWidth / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fillPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
    }
}
