/*
 * Draws a horizontal ruler for a value from -MAX to MAX with 0 at its centre, plus a line marking
 * the current value, and turns horizontal drags into new values. The padded width maps linearly
 * onto the range both when drawing and when reading a touch. A drag reports start, then a change
 * on down and on every move, then stop; setProgress can move the value from code with or without a
 * callback.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler for an angle from -MAX to MAX with 0 in the middle; the cursor marks the value and a
 * drag moves it. The listener hears the start, the changes and the end of a drag.
 */
public class CursorSeekBar extends View {
    public interface CursorSeekBarListener {
        void onStartTrackingTouch(CursorSeekBar seekBar);

        void onProgressChanged(CursorSeekBar seekBar, float progress, boolean fromUser);

        void onStopTrackingTouch(CursorSeekBar seekBar);
    }

    /**
     * Half the range: values run from -25 to 25.
     */
    public static final float MAX = 25f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CursorSeekBarListener listener;
    private float progress;

    public CursorSeekBar(Context context) {
        this(context, null);
    }

    public CursorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setListener(CursorSeekBarListener listener) {
        this.listener = listener;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress, boolean notify) {
        setProgressInternal(progress, notify, false);
    }

    private void setProgressInternal(float value, boolean notify, boolean fromUser) {
        // Clamps every value, so drags past either end stick at -25 or 25.
        progress = Math.max(-MAX, Math.min(MAX, value));
        invalidate();
        // notify false updates and redraws silently; changes from setProgress report fromUser
        // false.
        if (notify && listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float cy = getHeight() / 2f;
        paint.setColor(0xFF888888);
        // Ticks every 5 from -25 to 25, eleven in all; the one at 0 is 24 px tall, the others 12
        // px.
        for (int i = (int) -MAX; i <= MAX; i += 5) {
            // Example: no padding and width 500 put tick 0 at x = 250 and tick -25 at x = 0.
            float x = getPaddingLeft() + (i + MAX) / (2 * MAX) * w;
            canvas.drawLine(x, cy - (i == 0 ? 12 : 6), x, cy + (i == 0 ? 12 : 6), paint);
        }
        paint.setColor(0xFF4FC3F7);
        float x = getPaddingLeft() + (progress + MAX) / (2 * MAX) * w;
        canvas.drawLine(x, 0, x, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        // A view with no usable width does not consume the gesture.
        if (w <= 0) {
            return false;
        }
        // Inverse of the drawing mapping: x = 375 on a 500 px width gives 375 / 500 * 50 - 25 =
        // 12.5.
        float value = (event.getX() - getPaddingLeft()) / w * 2 * MAX - MAX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // Start is reported before the first change, so listeners see begin, changes,
                    // end in that order.
                    listener.onStartTrackingTouch(this);
                }
                setProgressInternal(value, true, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgressInternal(value, true, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting does not change the value; the last move's value stands.
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return true;
        }
    }
}
