/*
 * Draws one filled circle, white by default, centred in the view using the size saved in
 * onMeasure; setColor and setRadius let callers change it, and each posts a redraw.
 */
package com.android.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PreViewCircle extends View {

    private Paint circlePaint;
    /**
     * Radius in pixels; it is not checked against the view's size.
     */
    private float radius = 10;
    private int viewHeight;
    private int viewWidth;

    public PreViewCircle(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PreViewCircle(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initPaint(context);
    }

    private void initPaint(Context context) {
        this.circlePaint = new Paint();
        this.circlePaint.setAntiAlias(true);
        this.circlePaint.setColor(-1);
        this.circlePaint.setStyle(Paint.Style.FILL);
        // The stroke width does not affect a FILL-style circle.
        this.circlePaint.setStrokeWidth(2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre uses integer halves of the measured size, so an odd width puts it half a
        // pixel left of true centre.
        canvas.drawCircle((float) (this.viewWidth / 2), (float) (this.viewHeight / 2), this.radius, this.circlePaint);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
    }

    public void setColor(int color) {
        this.circlePaint.setColor(color);
        postInvalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        postInvalidate();
    }
}
