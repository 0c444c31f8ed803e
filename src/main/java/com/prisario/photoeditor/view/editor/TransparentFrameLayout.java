package com.prisario.photoeditor.view.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout over a grey and white checkerboard, so transparent parts of its children show as
 * transparent.
 */
public class TransparentFrameLayout extends FrameLayout {
    private final Paint paint = new Paint();
    private final int cell;

    public TransparentFrameLayout(Context context) {
        this(context, null);
    }

    public TransparentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cell = Math.max(1, (int) (8 * context.getResources().getDisplayMetrics().density));
        paint.setColor(Color.LTGRAY);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        for (int y = 0; y < getHeight(); y += cell) {
            for (int x = (y / cell) % 2 * cell; x < getWidth(); x += cell * 2) {
                canvas.drawRect(x, y, x + cell, y + cell, paint);
            }
        }
        super.onDraw(canvas);
    }
}
