/*
 * Draws a pill-shaped button whose text and fill follow a three-value state, with a progress bar
 * filling from the left while it downloads. setProgress drives the state: any value under 100
 * moves the button to state 1, and 100 or more ends in state 2. setState resets progress to 0 or
 * 100 and picks the text, then both trigger a redraw in onDraw.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.lib.editor.R;

/**
 * The download button of a resource group. State 0 offers the download, 1 shows its progress
 * (setProgress), 2 offers to use the group. Progress of 100 or more ends in state 2.
 */
public class ButtonProgressView extends AppCompatTextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * The state is 0, 1 or 2; other values show the downloading text and fill colour but no
     * progress bar.
     */
    private int state;
    /**
     * Progress is a percentage in 0..100, drawn only in state 1.
     */
    private float progress;

    public ButtonProgressView(Context context) {
        this(context, null);
    }

    public ButtonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setState(0);
    }

    public int getState() {
        return state;
    }

    public float getProgress() {
        return progress;
    }

    public void setState(int state) {
        this.state = state;
        // Only states 0 and 2 set progress; state 1 keeps the current value so switching into it
        // does not reset the bar.
        if (state == 0) {
            progress = 0;
        } else if (state == 2) {
            progress = 100;
        }
        setText(state == 0 ? R.string.shop_download : state == 2 ? R.string.shop_use : R.string.shop_downloading);
        invalidate();
    }

    /**
     * For example, 40 from state 0 stores 40 and switches to state 1, while 120 jumps straight to
     * state 2. Negative values are stored as 0.
     */
    public void setProgress(float progress) {
        if (progress >= 100f) {
            setState(2);
            return;
        }
        this.progress = Math.max(0f, progress);
        // setState runs only on the first change into state 1, so repeated progress updates do not
        // reset the text each time.
        if (state != 1) {
            setState(1);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes the ends fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(state == 2 ? 0xFF2E7D32 : state == 1 ? 0xFF546E7A : 0xFF1565C0);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (state == 1) {
            paint.setColor(0xFF1E88E5);
            // The bar reuses rect with its right edge moved; for example, a width of 200 at 40
            // percent ends at 80. rect is reset at the start of every draw.
            rect.right = getWidth() * progress / 100f;
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        // The text is drawn last so it stays on top of both fills.
        super.onDraw(canvas);
    }
}
