package support.graphics.color;

import androidx.core.graphics.ColorUtils;

/**
 * Colour helpers.
 */
public final class ColorHelper {

    private ColorHelper() {
    }

    /**
     * Relative luminance of the colour, 0 (black) to 1 (white).
     */
    public static double luminance(int color) {
        return ColorUtils.calculateLuminance(color);
    }
}
