/*
 * The shader mixes each pixel between its weighted grey and its own colour by value / NEUTRAL. At
 * twice NEUTRAL the colour moves twice as far from grey, and at 0 it becomes fully grey.
 */
package app.editor.photo.filter.adjust;

import android.content.Context;

/**
 * Saturation in the region: FilterFragment hands (progress + 1) / 5000, so the slider's 50 gives
 * NEUTRAL (0.0102), which leaves the photo as it is; the colour's distance from its grey is
 * multiplied by value / NEUTRAL.
 */
public class SaturationFilter extends EditorFilter {
    /**
     * Written into the shader text as a literal, so the filter's starting value gives a ratio of
     * exactly 1.
     */
    static final float NEUTRAL = 0.0102f;

    public SaturationFilter(Context context) {
        super("    lowp float grey = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n"
                + "    lowp vec4 adjusted = vec4(mix(vec3(grey), color.rgb, value / " + NEUTRAL + "), color.a);\n", NEUTRAL);
    }
}
