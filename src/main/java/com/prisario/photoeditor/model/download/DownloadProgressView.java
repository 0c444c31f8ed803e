/*
 * Draws a resource item's download mark from DownloadManager.getState's file states: a filled
 * circle for 0, a grey ring for 1, and a ring with a coloured arc for 2, where the arc follows
 * progress as a fraction. State 3 and any other value draw nothing. setState and setProgress only
 * store values and redraw, and onDraw recomputes the size on every draw.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download mark of a resource item, by the file states of DownloadManager.getState: 0 a
 * download arrow (a filled circle), 1 waiting (an empty ring), 2 downloading (a ring filled to
 * the progress, 0 to 1), 3 downloaded (nothing).
 */
public class DownloadProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The state uses DownloadManager's file states 0 to 3.
     */
    private int state;
    /**
     * Progress is a fraction in 0..1, drawn only in state 2.
     */
    private float progress;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return state;
    }

    public float getProgress() {
        return progress;
    }

    public void setState(int state) {
        this.state = state;
        // Leaving state 2 clears progress, so a later download starts its arc from empty.
        if (state != 2) {
            progress = 0;
        }
        invalidate();
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped; for example, 1.4 draws a full ring and -0.2 draws none.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the width but at least 2 pixels; for example, a width of 48
        // gives 4.8.
        float stroke = Math.max(2f, getWidth() / 10f);
        // The oval is inset by a full stroke width, so the ring stays inside the view.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStrokeWidth(stroke);
        if (state == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF1565C0);
            canvas.drawOval(oval, paint);
        } else if (state == 1 || state == 2) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0x66000000);
            canvas.drawOval(oval, paint);
            if (state == 2) {
                paint.setColor(0xFF1E88E5);
                // The arc starts at the top (-90 degrees) and runs clockwise; for example,
                // progress 0.25 sweeps 90 degrees.
                canvas.drawArc(oval, -90, 360 * progress, false, paint);
            }
        }
    }
}
