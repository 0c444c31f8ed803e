/*
 * The same round-capped progress bar, except that its thickness follows the view's height. Each
 * measure sets both strokes to the full height and the end inset to half the height, so the bar
 * fills the view vertically. setProgress stores a fraction of the track length and posts a redraw.
 */
package com.android.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import tool.video.screen.recorder.R;

public class RecorderProgressBar2 extends View {
    private final Paint backgroundPaint;
    private final Paint progressPaint;

    private final int normalColor;
    private float progress;
    private float progressWidth;
    /**
     * Not final, because each measure recomputes it as half the view height.
     */
    private int padding;

    private LinearGradient progressGradient;
    private final int[] gradientColors;

    private int viewWidth, viewHeight;

    public RecorderProgressBar2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderProgressBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalColor = context.getResources().getColor(R.color.progress_normal);
        gradientColors = new int[]{context.getResources().getColor(R.color.theme_color),
                context.getResources().getColor(R.color.theme_color)};

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(context.getResources().getColor(R.color.theme_color));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        backgroundPaint.setColor(normalColor);
        canvas.drawLine(padding, viewHeight / 2f, viewWidth - padding, viewHeight / 2f, backgroundPaint);
        // With width 220 and height 20, the padding is 10 and progressWidth is 200, so a progress
        // of 0.5 draws the fill from 10 to 110.
        canvas.drawLine(padding, viewHeight / 2f, padding + progressWidth * progress, viewHeight / 2f, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The stroke equals the view height; a round cap then reaches half the stroke past each
        // end, which matches the padding set next, so the caps touch the view's edges.
        progressPaint.setStrokeWidth(viewHeight);
        backgroundPaint.setStrokeWidth(viewHeight);
        // Integer division rounds down for odd heights: a height of 21 gives a padding of 10.
        padding = viewHeight / 2;
        progressWidth = viewWidth - padding * 2;
        // The shader is created once, on the first measure with a non-zero size, and is never
        // rebuilt.
        if (viewWidth != 0 && viewHeight != 0 && progressGradient == null) {
            progressGradient = new LinearGradient(padding, viewHeight / 2f, viewWidth - padding, viewHeight / 2f, gradientColors, null, Shader.TileMode.CLAMP);
            progressPaint.setShader(progressGradient);
        }
    }

    /**
     * 设置进度，以占整条长度的比例
     *
     * @param progress 进度值
     */
    public void setProgress(float progress) {
        // The value is a fraction of the track length; postInvalidate then schedules onDraw.
        this.progress = progress;
        postInvalidate();
    }
}
