/*
 * Draws a horizontally centred row of dots, one per page, with the dot at selectedPosition in
 * selectedColor and the rest in normalColor. The two setters change the count or the selection and
 * post a redraw.
 */
package com.android.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DimenUtils;

public class PagerIndicator extends View {
    private int circleCount = 1;
    private int circleSize;
    private int circleSpacing;
    /**
     * Colours are packed ARGB ints; −1 is opaque white.
     */
    private int normalColor = 1728053247;
    private Paint paint;
    private int selectedColor = -1;
    private int selectedPosition;

    public PagerIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.circleSize = DimenUtils.dp2px(context, 6.0f);
        this.circleSpacing = DimenUtils.dp2px(context, 10.0f);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
        this.paint.setStrokeWidth((float) DimenUtils.dp2px(context, 3.0f));
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private int getCircleWidth() {
        // n dots plus n − 1 gaps: 3 dots of 6 px with 10 px gaps give 38 px.
        return (this.circleCount * this.circleSize) + ((this.circleCount - 1) * this.circleSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Left edge that centres the row; dot i is centred at startX + radius + i × (size +
        // spacing).
        int startX = (getWidth() - getCircleWidth()) / 2;
        int centerY = getHeight() / 2;
        int radius = this.circleSize / 2;
        for (int i = 0; i < this.circleCount; i++) {
            // A selectedPosition outside 0..count − 1 leaves every dot in normalColor.
            this.paint.setColor(i == this.selectedPosition ? this.selectedColor : this.normalColor);
            canvas.drawCircle((float) (radius + startX + ((this.circleSize + this.circleSpacing) * i)), (float) centerY, (float) radius, this.paint);
        }
    }

    public void setCircleCount(int circleCount2) {
        this.circleCount = circleCount2;
        postInvalidate();
    }

    public void setSelectPosition(int position) {
        this.selectedPosition = position;
        postInvalidate();
    }
}
