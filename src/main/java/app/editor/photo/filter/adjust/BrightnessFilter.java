/*
 * The shader adds (value - 50) / 100 to each channel. For example, value 80 adds 0.3 and value 20
 * subtracts 0.3.
 */
package app.editor.photo.filter.adjust;

import android.content.Context;

/**
 * Brightness in the region: value is the slider's 0..100, 50 leaves the photo as it is; each step
 * adds 1/100 to every channel.
 */
public class BrightnessFilter extends EditorFilter {

    public BrightnessFilter(Context context) {
        super("    lowp vec4 adjusted = vec4(color.rgb + vec3((value - 50.0) / 100.0), color.a);\n", 50);
    }
}
