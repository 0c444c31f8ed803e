/*
 * Draws one string centered in the view in the theme color, growing and fading as the progress
 * value moves from 0 to 1. Text size tops out at 120 dp, and the paint casts a soft shadow of the
 * same color.
 */
package com.android.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DimenUtils;

import tool.video.screen.recorder.R;

public class CountdownView extends View {
    private final Paint paint;
    private final int radius;
    private String text;
    private float progress;
    private AnimatorListener animatorListener;

    private int count = 3;

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.text = " ";
        this.progress = 0;
        int primaryColor = getResources().getColor(R.color.theme_color);
        this.radius = DimenUtils.dp2px(context, 120.0f);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(primaryColor);
        // Masking with 0x80ffffff keeps only the top bit of the alpha byte, so an opaque theme
        // color gives a half-transparent shadow.
        this.paint.setShadowLayer(20.0f, 0.0f, 1.0f, primaryColor & 0x80ffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Opacity stays full until progress 0.95, then falls to zero at 1. At 0.975 it is 255
        // times 0.5, which truncates to 127.
        this.paint.setAlpha((int) (255.0f * Math.min(1.0f, 20 - (this.progress * 20))));
        // Size grows linearly and reaches the full radius at about progress 0.67. At 0.4 it is 0.6
        // times the radius, and at the initial progress of 0 the text has size 0.
        this.paint.setTextSize(this.radius * Math.min(1.0f, this.progress * 1.5f));
        canvas.drawText(this.text, (((float) getWidth()) / 2.0f) - (this.paint.measureText(this.text) / 2.0f), DimenUtils.getTextBaseline(this.paint, ((float) getHeight()) / 2.0f), this.paint);
    }

    public void setAnimatorListener(AnimatorListener animatorListener) {
        this.animatorListener = animatorListener;
    }

    public interface AnimatorListener {
    }
}
