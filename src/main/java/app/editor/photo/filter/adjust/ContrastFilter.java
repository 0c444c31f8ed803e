/*
 * Example: value 100 doubles the distance from 0.5, so 0.7 becomes 0.9; value 0 flattens every
 * channel to 0.5.
 */
package app.editor.photo.filter.adjust;

import android.content.Context;

/**
 * Contrast in the region: value is the slider's 0..100; the distance from mid grey is multiplied by
 * value / 50, so 50 leaves the photo as it is.
 */
public class ContrastFilter extends EditorFilter {

    public ContrastFilter(Context context) {
        super("    lowp vec4 adjusted = vec4((color.rgb - vec3(0.5)) * (value / 50.0) + vec3(0.5), color.a);\n", 50);
    }
}
