/*
 * Gives a RelativeLayout rounded corners by shaping both its own drawing and its children's
 * drawing to a round rectangle the size of the view. Radius and the roundClip flag are read from
 * styled attributes once, in the constructor, and setRadius can change the radius later.
 * onSizeChanged updates rect, and buildRoundPath turns rect and radius into the reused path on
 * each draw. From API 28 a canvas clip is used. Below 28, content goes into a saveLayer and is
 * masked with a DST_IN paint. roundClip affects draw only, not dispatchDraw.
 */
package com.android.recorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.recorder.StyleAttrIds;

public class RoundRelativeLayout extends RelativeLayout {
    private float radius;
    private final boolean roundClip;
    private final Path clipPath;
    private final Paint paint;
    private final RectF rect;

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleAttrIds.roundLayoutAttrs);
        // Radius comes from attribute index 1 in pixels; 0 when it is not set, so corners stay
        // square.
        radius = ta.getDimension(1, 0);
        // Attribute index 0 toggles shaping in draw(), and defaults to true.
        roundClip = ta.getBoolean(0, true);
        ta.recycle();

        clipPath = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        // With DST_IN, drawing the path keeps the existing layer pixels inside the path and clears
        // those outside it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    private void drawDispatchWithLayer(Canvas canvas) {
        // saveLayer gives an offscreen buffer limited to rect, so the mask affects only this
        // view's content.
        canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // Order matters: the children are drawn first, then masked, and then restore merges the
        // masked result back.
        canvas.drawPath(buildRoundPath(), paint);
        canvas.restore();
    }

    private void drawDispatchWithClip(Canvas canvas) {
        canvas.save();
        // The clip must be set before the children draw; restore afterwards drops it for any later
        // drawing.
        canvas.clipPath(buildRoundPath());
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private void drawWithLayer(Canvas canvas) {
        if (roundClip) {
            canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.drawPath(buildRoundPath(), paint);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    private void drawWithClip(Canvas canvas) {
        if (roundClip) {
            canvas.save();
            canvas.clipPath(buildRoundPath());
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    private Path buildRoundPath() {
        // reset empties the reused path before the rounded rectangle is added again with the
        // current rect and radius.
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        return clipPath;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= 28) {
            drawDispatchWithClip(canvas);
        } else {
            drawDispatchWithLayer(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= 28) {
            drawWithClip(canvas);
        } else {
            drawWithLayer(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // rect tracks the view's bounds from (0,0), so the shape always covers the whole view.
        rect.set(0, 0, width, height);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // postInvalidate asks for a redraw with the new radius and is usable from any thread.
        postInvalidate();
    }
}
