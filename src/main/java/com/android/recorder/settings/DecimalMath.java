/*
 * Divides through BigDecimal built from decimal strings, so values like 0.1f are used as written
 * rather than as their binary expansion. The result is rounded away from zero, e.g. 1 ÷ 3 gives
 * 0.34 at two places.
 */
package com.android.recorder.settings;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalMath {
    /**
     * A zero divisor makes BigDecimal.divide throw ArithmeticException.
     */
    public static float divideRoundUp2(float dividend, float divisor) {
        return new BigDecimal(String.valueOf(dividend))
                .divide(new BigDecimal(String.valueOf(divisor)), 2, RoundingMode.UP).floatValue();
    }

    public static float divideRoundUp5(float dividend, float divisor) {
        if (divisor == 0f) {
            return 0f;
        }
        return new BigDecimal(String.valueOf(dividend))
                .divide(new BigDecimal(String.valueOf(divisor)), 5, RoundingMode.UP).floatValue();
    }

    public static float divideLongs(long dividend, long divisor) {
        if (divisor == 0L) {
            return 0f;
        }
        return new BigDecimal(String.valueOf(dividend))
                .divide(new BigDecimal(String.valueOf(divisor)), 2, RoundingMode.UP).floatValue();
    }
}
