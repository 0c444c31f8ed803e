/*
 * A horizontal progress bar drawn as two round-capped lines across the view's vertical center. The
 * first is a full-width track in normalColor, and the second is a theme-colored fill whose length
 * is progress times the inner width. onMeasure caches the size and inner width and, on the first
 * non-zero measure, attaches the gradient shader. setProgress stores the fraction and calls
 * postInvalidate, which also works from a non-UI thread.
 */
package com.android.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DimenUtils;

import tool.video.screen.recorder.R;

public class RecorderProgressBar extends View {
    private final Paint backgroundPaint;
    private final Paint progressPaint;

    private final int normalColor;
    private float progress;
    private float progressWidth;
    /**
     * An 8dp inset at each end, with the 4dp strokes set in the constructor.
     */
    private final int padding;

    private LinearGradient progressGradient;
    /**
     * Both gradient stops are the same color, so the fill paints as solid theme color.
     */
    private final int[] gradientColors;

    private int viewWidth, viewHeight;

    public RecorderProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalColor = context.getResources().getColor(R.color.progress_normal);
        padding = DimenUtils.dp2px(context, 8f);
        gradientColors = new int[]{context.getResources().getColor(R.color.theme_color),
                context.getResources().getColor(R.color.theme_color)};

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeWidth(DimenUtils.dp2px(context, 4f));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(DimenUtils.dp2px(context, 4f));
        progressPaint.setColor(context.getResources().getColor(R.color.theme_color));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        backgroundPaint.setColor(normalColor);
        canvas.drawLine(padding, viewHeight / 2f, viewWidth - padding, viewHeight / 2f, backgroundPaint);
        // The fill ends at padding + progressWidth * progress; with width 216, padding 8 and
        // progress 0.25, progressWidth is 200 and the fill runs from 8 to 58. Progress is not
        // clamped, so 1 reaches the track end.
        canvas.drawLine(padding, viewHeight / 2f, padding + progressWidth * progress, viewHeight / 2f, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        progressWidth = viewWidth - padding * 2;
        // The gradient is built only once, on the first measure with a non-zero size; later size
        // changes keep its first coordinates.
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
        this.progress = progress;
        postInvalidate();
    }
}
