/*
 * Converts dp and sp sizes to pixels using the context's display metrics, and centres text
 * vertically using the paint's font metrics.
 */
package com.lb.library;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

public final class DimenUtils {

    private DimenUtils() {
    }

    /**
     * Converts dp to whole pixels, rounded to the nearest.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds: 10dp at density 2.625 is 26.25, then 26.75, giving
        // 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * The y to pass to drawText so the text is centred vertically on centerY.
     */
    public static float getTextBaseline(Paint paint, float centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so with ascent -30 and descent 8 the baseline
        // is centerY + 11.
        return centerY - (fm.ascent + fm.descent) / 2;
    }
}
