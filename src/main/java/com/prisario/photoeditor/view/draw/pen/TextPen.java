/*
 * A ColorPen that draws its path as text when it has any text. It falls back to the base stroke
 * when the text is empty. The text paint copies colour and size from the stroke paint at draw
 * time.
 */
package com.prisario.photoeditor.view.draw.pen;

import android.graphics.Canvas;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Writes its text repeatedly along the stroke in the chosen colour, the letters as tall as the
 * stroke is wide. Without a text it draws a plain stroke.
 */
public class TextPen extends ColorPen {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public TextPen(Context context) {
        super(context);
        textPaint.setStyle(Paint.Style.FILL);
    }

    public void setText(String text) {
        // Null is stored as empty, so draw only ever tests for empty.
        this.text = text == null ? "" : text;
    }

    @Override
    public void draw(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            super.draw(canvas);
            return;
        }
        // The colour comes from the stroke paint on each draw, including the alpha set by the
        // view.
        textPaint.setColor(paint.getColor());
        // Text size follows the stroke width with an 8 px floor, so a width of 2 still gives 8 px
        // letters.
        textPaint.setTextSize(Math.max(8f, paint.getStrokeWidth()));
        StringBuilder line = new StringBuilder();
        // Fifty copies make a line long enough for most strokes. drawTextOnPath drops what runs
        // past the path's end.
        for (int i = 0; i < 50; i++) {
            line.append(text).append(' ');
        }
        // A positive offset moves the baseline below the path by a third of the size, which
        // centres the letters on the stroke line.
        canvas.drawTextOnPath(line.toString(), path, 0, textPaint.getTextSize() / 3, textPaint);
    }
}
