/*
 * A horizontal slider that maps the thumb's x position to a size between 2dp and 24dp, converted
 * to pixels. onMeasure works out the track geometry and places the thumb from the current size.
 * Touches move the thumb, keep it on the track and compute a new size by linear interpolation, and
 * the listener hears about it on down, move and up. setSize sets the position from code. The size
 * is reported through getCurrentSize and is not written back to the size field.
 */
package com.android.recorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.recorder.StyleAttrIds;
import com.lb.library.DimenUtils;

import tool.video.screen.recorder.R;

public class SizePickerView extends View {

    /**
     * Field initialisers run after the View super constructor, so getContext is already available
     * here.
     */
    private final int minSize = DimenUtils.dp2px(getContext(), 2);
    private final int maxSize = DimenUtils.dp2px(getContext(), 24);

    private Paint trackPaint;
    private Paint thumbPaint;
    private int viewWidth;
    private int viewHeight;
    private int padding;

    private int centerY;
    private int trackLength;
    private int thumbX;

    private int thumbInnerRadius;
    private int thumbOuterRadius;

    private int unselectedColor;
    private int selectedColor;

    private OnSizeChangeListener sizeChangeListener;

    private int size;

    public SizePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, defStyleAttr);
    }

    private void initAttributes(Context context, int defStyle) {
        padding = DimenUtils.dp2px(context, 16);
        thumbInnerRadius = DimenUtils.dp2px(context, 4);
        unselectedColor = getResources().getColor(R.color.white_alpha_50);

        // Values are read from the style resource whose id is passed in, not from the layout's
        // AttributeSet.
        TypedArray ta = context.obtainStyledAttributes(defStyle, StyleAttrIds.sizePickerAttrs);
        // Index 2 is the colour of the filled part of the track and index 0 the thumb colour; both
        // default to the theme colour.
        selectedColor = ta.getColor(2, getResources().getColor(R.color.theme_color));
        int thumbColor = ta.getColor(0, getResources().getColor(R.color.theme_color));
        ta.recycle();

        thumbOuterRadius = DimenUtils.dp2px(context, 8);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(DimenUtils.dp2px(getContext(), 4));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(thumbColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw track
        trackPaint.setColor(unselectedColor);
        // One paint is recoloured between the two lines, so the full track must be drawn before
        // the progress part, which overdraws it from the left padding to thumbX.
        canvas.drawLine(padding, viewHeight / 2f, viewWidth - padding,
                viewHeight / 2f, trackPaint);

        // draw progress
        trackPaint.setColor(selectedColor);
        canvas.drawLine(padding, viewHeight / 2f, thumbX,
                viewHeight / 2f, trackPaint);

        // draw thumb
        canvas.drawCircle(thumbX, centerY, thumbOuterRadius, thumbPaint);
        canvas.drawCircle(thumbX, centerY, thumbInnerRadius, thumbPaint);
    }

    /**
     * Left empty; the geometry is worked out in onMeasure instead.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        centerY = viewHeight / 2;
        trackLength = viewWidth - padding * 2;
        // Example at density 1: min 2, max 24, width 232, padding 16, so the track is 200; a size
        // of 13 gives thumbX = 16 + 200*11/22 = 116.
        thumbX = padding + trackLength * (size - minSize) / (maxSize - minSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // The thumb follows the finger but is held within [padding, viewWidth - padding].
        thumbX = x;
        if (x <= padding) {
            thumbX = padding;
        } else if (x >= viewWidth - padding) {
            thumbX = viewWidth - padding;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the hit band returns before invalidate, so there is no start
                // callback and no redraw. The event is still consumed, so later move and up events
                // arrive and report sizes.
                if (!isTouchOnThumb(x, y)) {
                    return true;
                }
                if (sizeChangeListener != null) {
                    sizeChangeListener.onStartTrackingTouch();
                    sizeChangeListener.onSizeChanged2(getCurrentSize());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (sizeChangeListener != null) {
                    sizeChangeListener.onSizeChanged2(getCurrentSize());
                }
                break;
            case MotionEvent.ACTION_UP:
                // performClick on release lets accessibility and click handling see the gesture.
                performClick();
                if (sizeChangeListener != null) {
                    sizeChangeListener.onSizeChanged2(getCurrentSize());
                    sizeChangeListener.onSizeChangeFinished();
                }
                break;
        }

        invalidate();
        return true;
    }

    private int getCurrentSize() {
        // The ends return exact bounds; in between, thumbX 116 on a 200-pixel track gives 2 +
        // 100*22/200 = 13.
        if (thumbX == padding) {
            return minSize;
        } else if (thumbX == padding + trackLength) {
            return maxSize;
        } else {
            return minSize + (thumbX - padding) * (maxSize - minSize) / trackLength;
        }
    }

    private boolean isTouchOnThumb(int x, int y) {
        // Only checks that x is inside the track and y is within ten inner radii of the centre
        // line, so a press anywhere along the track counts.
        boolean xInThumb = x > padding && x < viewWidth - padding;
        boolean yInThumb = y > viewHeight / 2 - thumbInnerRadius * 10 &&
                y < viewHeight / 2 + thumbInnerRadius * 10;
        return xInThumb && yInThumb;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setSize(final int size) {
        this.size = size;
        // Before measure, trackLength is 0 and thumbX becomes padding; onMeasure later recomputes
        // it from the stored size.
        thumbX = padding + trackLength * (size - minSize) / (maxSize - minSize);
        invalidate();
    }

    public void setTextSizeChangeListener(OnSizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    public interface OnSizeChangeListener {
        void onStartTrackingTouch();
        void onSizeChanged2(int size);
        void onSizeChangeFinished();
    }
}
