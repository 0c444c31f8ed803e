/*
 * Draws a 2dp bar under its text in the current text colour whenever the view is selected, and
 * redraws on every selection change so the bar appears and disappears at once.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A tab label underlined while it is selected.
 */
public class UnderLineTextView extends AppCompatTextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;

    public UnderLineTextView(Context context) {
        this(context, null);
    }

    public UnderLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineHeight = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Taken from the current text colour, so the bar follows any state colour list the
            // text uses.
            paint.setColor(getCurrentTextColor());
            float width = getPaint().measureText(getText().toString());
            // The bar is centred on the view, so it lines up with the text when the text is
            // centred too.
            float left = (getWidth() - width) / 2f;
            // Sits on the view's bottom edge, 2dp tall, inside the view bounds.
            canvas.drawRect(left, getHeight() - lineHeight, left + width, getHeight(), paint);
        }
    }
}
